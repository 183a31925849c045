/*
 * Shows one VPN server's details and lets the user connect to it or disconnect from it through the
 * OpenVPN library, gating the connection behind a rewarded ad unless the user is ad-free. The
 * server comes from the launching intent, and onResume consumes a one-shot launch flag to decide
 * whether to connect at once, show the reward dialog first, or start the stunnel service whose
 * tunnel events then drive the VPN. Connecting decodes the server's Base64 config into a profile,
 * records the server as connectedServer, asks for VPN permission and hands the profile to OpenVPN.
 * Two broadcast receivers then feed status and traffic into the views, and a delay task handles a
 * connection that never reports LEVEL_CONNECTED. Native and rewarded ads each try Google first and
 * fall back to MoPub.
 */
package co.elvenia.orionvpn.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.ServiceHelper;
import co.elvenia.orionvpn.service.StunnelIntentService;
import co.elvenia.orionvpn.util.AppLog;
import co.elvenia.orionvpn.util.ConnectDelay;
import co.elvenia.orionvpn.util.CountryFlags;
import co.elvenia.orionvpn.util.TrafficStats;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ServerActivity3 extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate for the OpenVPN status action and unregistered in onDestroy; it
     * forwards each broadcast to onVpnStatusReceived.
     */
    private BroadcastReceiver statusReceiver;

    /**
     * Read by nearly every path for ad-free, reward, security-check and stunnel flags, so it must
     * be set before any of them runs.
     */
    private PreferenceAdapter appSettings;
    private ProgressBar connectingProgress;

    /**
     * Registered for the "traffic_action" broadcast; it forwards each one to onTrafficReceived.
     */
    private BroadcastReceiver trafficReceiver;
    /**
     * At most one delay task is kept here: startConnection cancels the old one before starting
     * another, and back, reset and disconnect cancel it.
     */
    private ConnectDelayTask connectTask;

    /**
     * Copied from the intent's "autoConnection" extra (default false) on each bind; when true,
     * onResume connects without reading "from", and startConnection arms the delay task.
     */
    private boolean autoConnection;
    /**
     * From the "fastConnection" extra; when the delay runs out without a connection, it makes the
     * task jump to getFastServer() instead of offering the retry dialog.
     */
    private boolean fastConnection;
    /**
     * Built by saveProfileAndStartVpn and read later by onActivityResult, so it must be set before
     * the permission result arrives.
     */
    private de.blinkt.openvpn.VpnProfile vpnProfile;
    /**
     * Turns true only on a LEVEL_CONNECTED status, and ConnectDelayTask reads it to decide whether
     * the connection came up in time.
     */
    private boolean connected = false;

    private TextView statusView, trafficInTotalView, trafficInView, trafficOutTotalView, trafficOutView;
    /**
     * The first traffic broadcast on this screen leaves the session lines blank; the second and
     * later ones fill them.
     */
    private boolean firstTraffic = true;
    private Button connectButton;

    /**
     * Set by the Google rewarded-ad load callback; onAdDialogPositive prefers this ad over the
     * MoPub one.
     */
    private boolean googleRewardLoaded;
    /**
     * The Google native ad now on screen; a replaced one is destroyed in onNativeAdLoaded and the
     * last one in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    private RewardedAdLoadCallback rewardedAdCallback;

    /**
     * Shown in place of connectButton while the rewarded ad is loading, and swapped back by every
     * load callback.
     */
    private Button preparingButton;

    /**
     * Holds the native ad of either network and is made visible only when one is shown.
     */
    private ViewGroup adWrapper;

    /**
     * Once true, every connect path skips the reward dialog and calls startConnection directly. It
     * is set when a Google reward is earned or fails to show, and by most MoPub callbacks,
     * including a load failure.
     */
    private boolean adDone = false;
    /**
     * Set only when the Google reward is earned or fails to show; if the ad closes while this is
     * still false, the activity finishes.
     */
    private boolean interstitialDone = false;

    /**
     * Tracks whether the reward dialog is open, through its show and dismiss listeners, so ad
     * callbacks and clicks do not open a second one.
     */
    private boolean dialogShowing = false;

    private AlertDialog connectDialog;

    /**
     * Set when the MoPub rewarded video loads; it is checked only after googleRewardLoaded.
     */
    private boolean mopubRewardLoaded = false;
    private Button stunnelLogsButton;

    /**
     * True only after handleAdapterIntent saw security check on; onResume then starts the stunnel
     * service instead of connecting directly.
     */
    private boolean fromAdapter = false;

    /**
     * Builds the screen, sets up ads and receivers, and binds the server last.
     * bindServerFromIntent also arms pendingLaunch, which the onResume that follows consumes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server);

        appSettings = PreferenceAdapter.getInstance(this);

        Toolbar tbServerActivity = findViewById(R.id.tbServerActivity);
        setSupportActionBar(tbServerActivity);
        tbServerActivity.setNavigationOnClickListener(this::onToolbarNavigationClick);

        connectingProgress = findViewById(R.id.serverConnectingProgress);
        statusView = findViewById(R.id.serverStatus);
        connectButton = findViewById(R.id.serverConnect);
        preparingButton = findViewById(R.id.btnPreparing);
        stunnelLogsButton = findViewById(R.id.serverBtnStunnelLogs);
        adWrapper = findViewById(R.id.ad_wrapper);

        findViewById(R.id.serverBtnCheckIp).setOnClickListener(this);
        connectButton.setOnClickListener(this);

        // A missing intent or "from" extra, or any value other than "adapter" (case ignored),
        // skips the adapter setup.
        if(getIntent() != null){
            String from = getIntent().getStringExtra("from");
            if(from != null){
                if(from.equalsIgnoreCase("adapter")){
                    handleAdapterIntent();
                }
            }
        }

        // Brings back the logs button when a stunnel connection was recorded before this screen
        // opened.
        if(appSettings.isStunnelConnected()){
            showStunnelLogsButton();
        }

        // While rewarded ads are enabled the connect button stays hidden behind the preparing
        // button until the rewarded-ad callback reports a load or a failure. Nothing ad-related is
        // loaded while VpnStatus.isVPNActive() is true.
        if(!appSettings.isAdFree()){
            // rewardedAd is always created while ads are on, because onAdDialogPositive and the
            // load call below use it. When the VPN is active, the buttons keep their layout
            // visibility.
            initGoogleAds();

            if(!VpnStatus.isVPNActive()){
                loadNativeAd();

                if(appSettings.isRewardAdEnabled()) {
                    connectingProgress.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.GONE);
                    preparingButton.setVisibility(View.VISIBLE);

                    // The callback built in initGoogleAds swaps the preparing button back for
                    // connectButton on both success and failure.
                    rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), rewardedAdCallback);
                }
                else{
                    connectingProgress.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                    preparingButton.setVisibility(View.GONE);
                }
            }
        }

        // Index 0 of the total traffic list is the inbound figure and index 1 the outbound one,
        // each formatted into its string resource.
        String trafficIn = String.format(getResources().getString(R.string.traffic_in), TrafficStats.getTotalTraffic().get(0));
        trafficInTotalView = findViewById(R.id.serverTrafficInTotally);
        trafficInTotalView.setText(trafficIn);
        String trafficOut = String.format(getResources().getString(R.string.traffic_out), TrafficStats.getTotalTraffic().get(1));
        trafficOutTotalView = findViewById(R.id.serverTrafficOutTotally);
        trafficOutTotalView.setText(trafficOut);
        trafficInView = findViewById(R.id.serverTrafficIn);
        trafficInView.setText("");
        trafficOutView = findViewById(R.id.serverTrafficOut);
        trafficOutView.setText("");

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVpnStatusReceived(intent);
            }
        };
        // Both receivers are registered before bindServerFromIntent, so a status that arrives
        // while the server is being bound is not missed.
        registerReceiver(statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTrafficReceived(intent);
            }
        };
        registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        // The default status; bindServerFromIntent overwrites it with the last log message when
        // already connected to this server.
        statusView.setText(R.string.server_not_connected);
        bindServerFromIntent(getIntent());
    }

    /**
     * The native ad is released before the activity is torn down; both receivers registered in
     * onCreate are removed afterwards.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();

        unregisterReceiver(statusReceiver);
        unregisterReceiver(trafficReceiver);
    }

    /**
     * A new intent rebinds the server and re-arms pendingLaunch, so the next resume may connect to
     * the new server.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindServerFromIntent(intent);
    }

    /**
     * paused stops the delayed state check and the retry dialog from acting while the screen is
     * hidden. The OpenVPN binding made in onResume is released here, and serviceBound keeps it
     * from being released twice.
     */
    @Override
    protected void onPause(){
        super.onPause();
        paused = true;
        if (serviceBound) {
            serviceBound = false;
            unbindService(vpnServiceConnection);
        }
    }

    /**
     * Read by the delayed check in onResume and by ConnectDelayTask before they touch the screen.
     */
    private boolean paused;

    /**
     * Set by bindServerFromIntent and cleared by onResume, so each intent can trigger at most one
     * launch.
     */
    private boolean pendingLaunch;

    /**
     * Holds the result of bindService so onPause only unbinds a binding that succeeded.
     */
    private boolean serviceBound = false;

    /**
     * Runs on every return to the screen: it refreshes the active-server state, binds the OpenVPN
     * service, and, only for the first resume after an intent, decides how to start the
     * connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // A server without a city has it looked up through loadCity.
        if(server.getCity() == null){
            loadCity(server);
        }

        // Matches by IP here, while isConnectedToThisServer matches by host name; a match only
        // flags the active server and refreshes the menu.
        if(connectedServer != null && server.getIp().equals(connectedServer.getIp())){
            hasActiveServer = true;
            invalidateOptionsMenu();
        }

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Bound on every resume and unbound on every pause; pService is filled in by the
        // connection callbacks once the bind completes.
        serviceBound = bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);

        // The launch flags of the intent act on the first resume after it only, so a return from
        // the permission prompt or the browser does not connect again.
        boolean launching = pendingLaunch;
        pendingLaunch = false;
        // The state is checked again one second later on the UI thread, without holding it; if it
        // dropped in that window while the screen is still shown, the stale connectedServer is
        // cleared and the button reset (the next resume checks again).
        if (isConnectedToThisServer()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!paused && !isConnectedToThisServer()) {
                    connectedServer = null;
                    connectButton.setText(getString(R.string.server_btn_connect));
                    statusView.setText(R.string.server_not_connected);
                }
            }, 1000);
        } else {
            // Not connected to this server, so the button offers to connect whether or not a
            // launch is pending.
            connectButton.setText(getString(R.string.server_btn_connect));
            AppLog.log("ServerActivity", "onResume: AutoConnection = " + autoConnection);
            if(!launching){
                return;
            }
            // An auto connection ignores "from" and goes through the same reward gate as a click:
            // the dialog opens only if ads and rewards are on, no ad is done and no dialog is
            // open.
            if(autoConnection){
                if(!appSettings.isAdFree() && appSettings.isRewardAdEnabled() && !adDone && !dialogShowing) {
                    showConnectDialog();
                }
                else
                    startConnection();

            }
            else{

                // getIntent() still returns the intent that created the activity, because
                // onNewIntent does not call setIntent, so "from" comes from the first launch. A
                // null or unknown "from" starts nothing.
                if(getIntent() != null){
                    String from = getIntent().getStringExtra("from");
                    if(from != null){
                        if(from.equalsIgnoreCase("adapter")) {
                            AppLog.log("ServerActivity", "onResume: Came from adapter");

                            // With security check on, the stunnel service starts first, and its
                            // tunnel events later start or stop the VPN through
                            // onTunnelStateChanged.
                            if(fromAdapter){
                                startStunnelService();
                                showStunnelLogsButton();

                            }
                            else{
                                //TUNNEL DISABLED ISSUE
                                startConnection();
                            }
                        }
                        else if(from.equalsIgnoreCase("serverList")){
                            // Coming from the server list uses the same reward gate as a click on
                            // the connect button.
                            AppLog.log("ServerActivity", "onResume: Came from serverList");
                            if(!appSettings.isAdFree() && appSettings.isRewardAdEnabled() && !adDone && !dialogShowing) {
                                showConnectDialog();
                            }
                            else{
                                startConnection();
                            }
                        }
                    }
                }
                else{
                    startConnection();
                }
            }
        }
    }

    @Override
    protected boolean showsOptionsMenu(){
        return false;
    }

    /**
     * Writes the current server's city into the city view, so it must run after server is set.
     */
    @Override
    protected void refreshCityText() {
        ((TextView) findViewById(R.id.serverCity)).setText(server.getCity());
    }

    @Override
    protected boolean showsHomeButton(){
        return false;
    }

    /**
     * Static, so it is shared by every instance. It is set when the OpenVPN service binds and
     * cleared when it disconnects, and disconnect skips stopping the VPN while it is null.
     */
    public static OpenVPNService pService;

    private final ServiceConnection vpnServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pService = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pService = null;
        }
    };

    /**
     * Reached from the system permission prompt or directly from requestVpnPermission with null
     * data. Only RESULT_OK with request code 70 starts OpenVPN with vpnProfile; any other result
     * does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 70 is the request code of the VPN permission prompt
        if (resultCode == RESULT_OK && requestCode == 70) {
            VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
        }
    }

    /**
     * The delay task is cancelled with cancel(false), so its sleep runs out but, under AsyncTask
     * rules, onPostExecute is skipped. When this screen is the only one in its task, the dashboard
     * is opened so back does not leave the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (connectTask != null) {
            connectTask.cancel(false);
        }

        if(isTaskRoot()){
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }
    }

    /**
     * The connect button toggles: when connected to this server it disconnects and clears the
     * stunnel flag; otherwise it connects through the adapter route or the reward gate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.serverConnect) {
            if (isConnectedToThisServer()) {
                disconnect();
                if(appSettings.isStunnelConnected()){
                    appSettings.setStunnelConnected(false);
                }
            } else {
                if(getIntent() != null){
                    String from = getIntent().getStringExtra("from");
                    if(from != null){
                        if(from.equalsIgnoreCase("adapter")){
                            // The adapter route reads the security-check setting directly here,
                            // not fromAdapter, and never shows the reward dialog.
                            if(appSettings.isSecurityCheck()){
                                startStunnelService();
                                showStunnelLogsButton();
                            }
                            else{
                                //TUNNEL DISABLED ISSUE
                                startConnection();
                            }
                            return;
                        }
                    }
                }
                // Example: with ads and rewards on, adDone false and no dialog open, the dialog
                // appears; after any reward outcome has set adDone, later clicks connect at once.
                if(!appSettings.isAdFree() && appSettings.isRewardAdEnabled() && !adDone && !dialogShowing){
                    showConnectDialog();
                }
                else
                    startConnection();
            }
        } else if (v.getId() == R.id.serverBtnCheckIp) {
            // Opens the check-IP address from the string resources in whatever app handles
            // ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_check_ip))));
        }
    }

    /**
     * Both buttons get null listeners, so either one would just dismiss the dialog.
     * onConnectDialogShown then replaces the positive listener, because AlertDialog only returns
     * its buttons once the dialog is shown.
     */
    public void showConnectDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Connect VPN");
        builder.setMessage("To connect with VPN, you have to get the reward by viewing ad. Do you want to connect?");
        builder.setPositiveButton("Yes",null);
        builder.setNegativeButton("No",null);
        connectDialog = builder.create();
        connectDialog.setOnShowListener(dialog -> onConnectDialogShown(dialog));
        connectDialog.setOnDismissListener(dialog -> onConnectDialogDismissed(dialog));
        if(!connectDialog.isShowing()){
            connectDialog.show();
        }
    }

    /**
     * The service is reset before it starts, so each start begins from a fresh state.
     */
    public void startStunnelService() {
        StunnelIntentService.reset(getApplicationContext());
        StunnelIntentService.start(this);
    }

    /**
     * The "status" extra must name a VpnStatus.ConnectionStatus constant for valueOf to succeed,
     * and the "detailstatus" extra must be present because equals is called on it.
     */
    private void onVpnStatusReceived(Intent intent){
        if (isConnectedToThisServer()) {
            VpnStatus.ConnectionStatus connectionState = VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status"));
            updateConnectionState(connectionState);

            // The status line shows the library's last clean log message, not the enum name.
            statusView.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        }
        // NOPROCESS is handled even for other servers; one second later, without holding the UI
        // thread, the state is reset only if VpnStatus.isVPNActive() is still false.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!VpnStatus.isVPNActive()) {
                    resetConnectionState();
                }
            }, 1000);
        }
    }

    /**
     * Broadcasts for other servers are ignored. The session extras fill the per-session lines
     * (after the first broadcast), and the "_all" extras fill the totals.
     */
    private void onTrafficReceived(Intent intent){
        if (isConnectedToThisServer()) {
            String trafficIn = "";
            String trafficOut = "";

            if(firstTraffic){
                firstTraffic = false;
            }
            else{
                trafficIn = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_session"));
                trafficOut = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_session"));
            }
            trafficInView.setText(trafficIn);
            trafficOutView.setText(trafficOut);

            String trafficAllIn = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_all"));
            trafficInTotalView.setText(trafficAllIn);
            String trafficAllOut = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_all"));
            trafficOutTotalView.setText(trafficAllOut);
        }
    }

    /**
     * The progress bar shows first. Only after the profile is saved is the button switched to
     * disconnect and the permission step run, and only an auto connection arms the delay task. A
     * profile that fails to load hides the progress again and shows a toast.
     */
    private void startConnection() {
        connectingProgress.setVisibility(View.VISIBLE);
        if (saveProfileAndStartVpn()) {
            if (autoConnection) {
                if (connectTask != null) {
                    connectTask.cancel(false);
                }
                connectTask = new ConnectDelayTask();
                connectTask.execute();
            }
            connectButton.setText(getString(R.string.server_btn_disconnect));
            requestVpnPermission();

        } else {
            connectingProgress.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fed by StunnelIntentService.tunnelEvents: a true value connects with no reward gate, and
     * false disconnects.
     */
    private void onTunnelStateChanged(Boolean connected) {
        if(connected){
            AppLog.log("ServerActivity", "onCreate: Tunnel Connected");
            startConnection();
        }
        else{
            AppLog.log("ServerActivity", "onCreate: Tunnel Disconnected");
            disconnect();
        }
    }

    /**
     * Returns the screen to the not-connected state. Clearing connectedServer here makes
     * isConnectedToThisServer false until the next connect.
     */
    private void resetConnectionState() {
        try {
            String trafficIn = trafficInView.getText().toString();
            trafficIn = trafficIn.substring(trafficIn.lastIndexOf(":") + 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // connected is cleared and the delay task cancelled, so an old timer cannot act on a new
        // attempt.
        connected = false;
        if (connectTask != null) {
            connectTask.cancel(false);
        }
        connectingProgress.setVisibility(View.GONE);
        statusView.setText(R.string.server_not_connected);
        connectButton.setText(getString(R.string.server_btn_connect));
        connectedServer = null;

    }

    /**
     * Reads the server from a parcelable extra keyed by Server's canonical class name. Without one
     * it falls back to connectedServer, and with neither it leaves through onBackPressed before
     * touching any view.
     */
    private void bindServerFromIntent(Intent intent) {
        pendingLaunch = true;
        autoConnection = intent.getBooleanExtra("autoConnection", false);
        fastConnection = intent.getBooleanExtra("fastConnection", false);
        server = intent.getParcelableExtra(Server.class.getCanonicalName());
        if (server == null) {
            if (connectedServer != null) {
                server = connectedServer;
            } else {
                onBackPressed();
                return;
            }
        }

        // Android resource names become Java identifiers and do is a Java keyword, so the flag for
        // that code is looked up as dom.
        String name = server.getCountryShort().toLowerCase();
        if (name.equals("do")) {
            name = "dom";
        }
        ((ImageView) findViewById(R.id.serverFlag)).setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
        // A name from countryNames for the short code wins; otherwise the server's long country
        // name is shown.
        if (countryNames.get(server.getCountryShort()) != null) {
            name = countryNames.get(server.getCountryShort());
        } else {
            name = server.getCountryLong();
        }
        ((TextView) findViewById(R.id.serverCountry)).setText(name);
        ((TextView) findViewById(R.id.serverIP)).setText(server.getIp());
        ((TextView) findViewById(R.id.serverCity)).setText(server.getCity());

        ((TextView) findViewById(R.id.serverSessions)).setText(server.getNumVpnSessions());

        ((ImageView) findViewById(R.id.serverImageConnect)).setImageResource(getResources().getIdentifier(CountryFlags.getDrawableName(server.getQuality()), "drawable", getPackageName()));
        ((TextView) findViewById(R.id.serverPing)).setText(server.getPing() + " " + getString(R.string.ms));
        // Speed is parsed as a long, divided by 1024 * 1024 and rounded up to three decimals,
        // e.g. 5000000 gives 4.76837… and shows as 4.769. A non-numeric value throws
        // NumberFormatException here.
        double speed = new BigDecimal(Long.parseLong(server.getSpeed()) / (1024 * 1024.0))
                .setScale(3, RoundingMode.UP)
                .doubleValue();
        ((TextView) findViewById(R.id.serverSpeed)).setText(speed + " " + getString(R.string.mbps));

        // The button and status depend on whether this server is the live one, so reopening the
        // screen while connected shows disconnect.
        if (isConnectedToThisServer()) {
            connectButton.setText(getString(R.string.server_btn_disconnect));
            ((TextView) findViewById(R.id.serverStatus)).setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        } else {
            connectButton.setText(getString(R.string.server_btn_connect));
        }
    }

    /**
     * Every receiver callback and the connect button go through this check, so its host-name match
     * decides which screen reacts to VPN events.
     */
    private boolean isConnectedToThisServer() {
        // Matching is by host name, not IP, and also requires VpnStatus.isVPNActive() to be true, so a stale
        // connectedServer alone never counts as connected.
        return connectedServer != null && connectedServer.getHostName().equals(server.getHostName()) && VpnStatus.isVPNActive();
    }

    /**
     * Despite its name it only prepares the profile: it decodes the Base64 config, parses it,
     * names the profile after the long country and adds it to the ProfileManager. A decode error
     * or a parse or IO error returns false; OpenVPN starts later in onActivityResult.
     */
    private boolean saveProfileAndStartVpn() {
        byte[] vpnData;
        try {
            vpnData = Base64.decode(server.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ConfigParser cp = new ConfigParser();
        ByteArrayInputStream bais = new ByteArrayInputStream(vpnData);
        InputStreamReader isr = new InputStreamReader(bais);
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            vpnProfile.mName = server.getCountryLong();
            de.blinkt.openvpn.core.ProfileManager.getInstance(this).addProfile(vpnProfile);
            return true;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
    }

    private void requestVpnPermission() {
        // connectedServer is set before the permission prompt, so isConnectedToThisServer can turn
        // true as soon as VpnStatus.isVPNActive() does, even before the user answers.
        connectedServer = server;
        hasActiveServer = true;
        // VpnService.prepare returns null when permission is already granted; the result handler
        // is then called directly with the same request code and RESULT_OK, so both routes end in
        // VPNLaunchHelper.startOpenVpn with the saved profile.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            // Puts the status into the waiting-for-user state while the system prompt is open;
            // without an activity to handle the prompt, an error is logged to VpnStatus and
            // OpenVPN is not started.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException e) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(70, RESULT_OK, null);
        }
    }

    /**
     * The screen state is reset first, then the connected profile is marked disconnected, and
     * finally the VPN is stopped through the bound service's management interface when one is
     * there.
     */
    private void disconnect() {
        resetConnectionState();
        de.blinkt.openvpn.core.ProfileManager.setConntectedVpnProfileDisconnected(this);
        if(pService != null && pService.getManagement() != null) {
            pService.getManagement().stopVPN(false);
        }
    }

    /**
     * Only LEVEL_CONNECTED sets connected and hides the progress. LEVEL_NOTCONNECTED changes just
     * the button text. Any other level, such as the LEVEL_WAITING_FOR_USER_INPUT set during the
     * permission prompt, counts as still connecting: progress shown, button on disconnect.
     */
    private void updateConnectionState(VpnStatus.ConnectionStatus status) {
        switch (status) {
            case LEVEL_CONNECTED:
                appSettings.setFirstConnect(false);
                connected = true;
                connectingProgress.setVisibility(View.GONE);
                connectButton.setText(getString(R.string.server_btn_disconnect));
                break;

            case LEVEL_NOTCONNECTED:
                connectButton.setText(getString(R.string.server_btn_connect));
                break;

            default:
                connected = false;
                connectingProgress.setVisibility(View.VISIBLE);
                connectButton.setText(getString(R.string.server_btn_disconnect));
                break;
        }
    }

    // Waits for the connection delay, then handles a connection that did not come up in time.
    private class ConnectDelayTask extends AsyncTask<Void, Void, Void> {

        /**
         * Sleeps on a worker thread for ConnectDelay.getDelaySeconds(); an interrupt ends the
         * sleep early and is treated like the delay running out.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimeUnit.SECONDS.sleep(ConnectDelay.getDelaySeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread only if the task was not cancelled. If no LEVEL_CONNECTED has
         * arrived, the server's IP is marked failed. A fast connection then disconnects and opens
         * getFastServer(); otherwise the retry dialog appears only when enabled and the screen is
         * not paused.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!connected) {
                if (server != null) {
                    dbHelper.markServerFailed(server.getIp());
                }
                if (fastConnection) {
                    disconnect();
                    openServer(getFastServer(), true, true);
                } else if (ConnectDelay.isRetryPromptEnabled() && !paused) {
                    showTryAnotherServerDialog();
                }
            }
        }
    }

    /**
     * The dialog is built fresh each time, and its two buttons route to the confirm and decline
     * handlers.
     */
    private void showTryAnotherServerDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(getString(R.string.try_another_server_text));
        b.setPositiveButton(getString(R.string.try_another_server_ok), (dialog, which) -> {
            onTryAnotherServerConfirmed(dialog, which);
        });
        b.setNegativeButton(getString(R.string.try_another_server_no), (dialog, which) -> {
            onTryAnotherServerDeclined(dialog, which);
        });
        b.create().show();
    }

    /**
     * The server shown on this screen; it is set by bindServerFromIntent and compared against
     * connectedServer.
     */
    private Server server = null;
    private Server similarServer;

    /**
     * Disconnects before switching, then asks dbHelper for a similar server by long country name
     * and current IP. A found server is opened with both flags false; none found leaves the screen
     * through onBackPressed.
     */
    private void onTryAnotherServerConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        disconnect();
        similarServer = dbHelper.getSimilarServer(server.getCountryLong(), server.getIp());
        if(similarServer != null) {
            openServer(similarServer, false, false);
        }
        else{
            onBackPressed();
        }
    }

    /**
     * Declining while still not connected starts a fresh delay task, so the prompt returns after
     * another full delay.
     */
    private void onTryAnotherServerDeclined(DialogInterface dialog, int which) {
        if (!connected) {
            connectTask = new ConnectDelayTask();
            connectTask.execute();
        }
        dialog.cancel();
    }

    /**
     * The replacement listener stops the positive button from dismissing the dialog on its own, so
     * onAdDialogPositive dismisses it explicitly.
     */
    private void onConnectDialogShown(DialogInterface dialog){
        dialogShowing = true;
        connectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onAdDialogPositive);
    }

    private void onConnectDialogDismissed(DialogInterface dialog){
        dialogShowing = false;
    }

    /**
     * Creates the Google rewarded ad and its load callback; onCreate starts the load. A failure
     * falls back to MoPub, and a success shows the reward dialog unless one is already open. Both
     * outcomes show the connect button again.
     */
    private void initGoogleAds() {
        AppLog.log("ServerActivity", "onCreate: Release");
        rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(
                this,
                getResources().getString(R.string.rewarded_ad));

        rewardedAdCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadError) {
                AppLog.log("ServerActivity", "onRewardedAdLoaded: Google Reward Ad not Loaded");
                loadMopubRewardedVideo();

                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedAdLoaded() {
                googleRewardLoaded = true;

                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);

                if(!dialogShowing) {
                    showConnectDialog();
                }

                AppLog.log("ServerActivity", "onRewardedAdLoaded: Google Reward Ad Loaded");
            }
        };

    }

    /**
     * Requests the MoPub rewarded video and sets the listener. A load shows the reward dialog; a
     * load failure, start, playback error, click or completion only sets adDone; closing records
     * the ad time and connects, whether or not the video was completed.
     */
    private void loadMopubRewardedVideo(){
        MoPubRewardedVideos.loadRewardedVideo(getString(R.string.mopub_rewarded_ad));

        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                AppLog.log("ServerActivity", "onRewardedVideoLoadSuccess: ");
                mopubRewardLoaded = true;

                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);

                if(!dialogShowing) {
                    showConnectDialog();
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                AppLog.log("ServerActivity", "onRewardedVideoLoadFailure: ");
                adDone = true;
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                AppLog.log("ServerActivity", "onRewardedVideoStarted: ");
                adDone = true;
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                AppLog.log("ServerActivity", "onRewardedVideoPlaybackError: ");
                adDone = true;
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                AppLog.log("ServerActivity", "onRewardedVideoClicked: ");
                adDone = true;
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                AppLog.log("ServerActivity", "onRewardedVideoClosed: ");
                appSettings.updateAdTime();
                adDone = true;
                startConnection();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                AppLog.log("ServerActivity", "onRewardedVideoCompleted: ");
                adDone = true;
            }
        });
    }

    /**
     * Chooses Google first, then MoPub, and connects directly when neither has loaded. In every
     * case the dialog is dismissed, which clears dialogShowing.
     */
    private void onAdDialogPositive(View view){
        if (googleRewardLoaded) {
            showRewardedInterstitial();
        }
        else if(mopubRewardLoaded){
            MoPubRewardedVideos.showRewardedVideo(getString(R.string.mopub_rewarded_ad));
        }
        else{
            AppLog.log("ServerActivity", "Ad not loaded.");
            startConnection();
        }
        connectDialog.dismiss();
    }

    /**
     * A show failure or an earned reward sets interstitialDone and adDone and connects; only a
     * reward updates the ad time. If the ad closes before either has set interstitialDone, the
     * activity finishes without connecting.
     */
    private void showRewardedInterstitial(){
        rewardedAd.show(this, new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
            @Override
            public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {

                interstitialDone = true;
                adDone = true;
                startConnection();
            }

            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdClosed() {
                if (!interstitialDone) {
                    finish();
                }
            }

            @Override
            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                interstitialDone = true;
                appSettings.updateAdTime();
                adDone = true;
                startConnection();
            }
        });
    }

    /**
     * The toolbar's navigation icon only finishes the activity, without the dashboard check that
     * onBackPressed has.
     */
    private void onToolbarNavigationClick(View view){
        finish();
    }

    /**
     * An ad that arrives after the activity is destroyed is released at once. Otherwise the old ad
     * is released, the new one kept, inflated with no parent and placed as the only child of the
     * placeholder.
     */
    private void onNativeAdLoaded(UnifiedNativeAd ad){
        if (isDestroyed()) {
            ad.destroy();
            return;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        nativeAd = ad;
        FrameLayout frameLayout =
                findViewById(R.id.flAdPlaceholder);
        UnifiedNativeAdView adView =
                (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
        bindNativeAdViews(ad, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Shows the logs button and wires it to StunnelLogsActivity; it is called again after each
     * stunnel start.
     */
    private void showStunnelLogsButton(){
        stunnelLogsButton.setVisibility(View.VISIBLE);
        stunnelLogsButton.setOnClickListener(this::openStunnelLogs);
    }

    private void openStunnelLogs(View view){
        startActivity(new Intent(this, StunnelLogsActivity.class));
    }

    /**
     * Requests a Google native ad whose video starts muted, and onNativeAdLoaded displays it. On
     * failure the MoPub SDK is initialised with the native unit id, and the MoPub native ad loads
     * only once that initialisation completes.
     */
    private void loadNativeAd() {

        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.native_ad));

        builder.forUnifiedNativeAd(this::onNativeAdLoaded);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions);

        builder.withNativeAdOptions(adOptions.build());

        com.google.android.gms.ads.AdListener adLoadener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {

                // Fall back to a MoPub native ad when the Google native ad fails
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(getString(R.string.mopub_native_ad));

                builder.withLogLevel(MoPubLog.LogLevel.INFO);

                // loadMopubAd is the init callback, so loadMopubNativeAd never runs before the
                // MoPub SDK is ready.
                MoPub.initializeSdk(ServerActivity3.this, builder.build(), this::loadMopubAd);
                Log.i("ServerActivity", "onAdFailedToLoad: Failed to load native ad: " + loadError);

            }

            private void loadMopubAd() {
                AppLog.log("ServerActivity", "loadMopubAd: Mopub SDK Initialized");
                loadMopubNativeAd();
            }
        };

        builder.withAdListener(adLoadener);
        builder.build().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Runs only with security check on: it marks fromAdapter, installs and configures the service
     * helper, and links tunnel events to onTunnelStateChanged for this activity.
     */
    private void handleAdapterIntent() {
        if(appSettings.isSecurityCheck()) {
            fromAdapter = true;
            ServiceHelper.install(this);
            ServiceHelper.configure(this);

            StunnelIntentService.tunnelEvents.observe(this, this::onTunnelStateChanged);

            // NotificationChannel exists only from API 26, so older devices skip this step;
            // creating a channel with an existing id again does not add a second one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String tunnelNotificationChannel = getString(R.string.notification_channel);
                String tunnelNotificationChannelDescription = getString(R.string.notification_desc);

                NotificationChannel tunnelNotification = new NotificationChannel(
                        "NOTIFY_CHANNEL_1",
                        tunnelNotificationChannel,
                        NotificationManager.IMPORTANCE_DEFAULT
                );

                tunnelNotification.setDescription(tunnelNotificationChannelDescription);

                NotificationManager manager = this.getSystemService(NotificationManager.class);
                if(manager != null){
                    manager.createNotificationChannel(tunnelNotification);
                }
            }
        }
    }

    /**
     * The renderer is registered before makeRequest so the loaded ad has a layout. On load, the
     * rendered view is added to adWrapper and the wrapper shown; the event listener's callbacks do
     * nothing, and a failure is only logged.
     */
    public void loadMopubNativeAd(){
        AppLog.log("ServerActivity", "loadMopubAd: Load Method");
        final MoPubNative moPubNativeAd = new MoPubNative(this, getString(R.string.mopub_native_ad), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                AppLog.log("ServerActivity", "onNativeLoad: Mopub Loaded");
                NativeAd.MoPubNativeEventListener moPubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                };

                final AdapterHelper adapterHelper = new AdapterHelper(ServerActivity3.this, 0, 2);
                View view = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
                nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);

                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.addView(view);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                AppLog.log("ServerActivity", "onNativeFail: Mopub Failed to load");
                AppLog.log("ServerActivity", "onNativeFail: " + errorCode);
            }
        });
        // Maps the MoPub layout's child ids to the ad assets; the renderer shows each asset in the
        // view with that id.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .sponsoredTextId(R.id.native_sponsored_text_view)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        moPubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);

        moPubNativeAd.makeRequest();
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void bindNativeAdViews(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Every view must be registered with adView before setNativeAd, so the SDK can track the
        // assets.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the views of assets that the ad does not provide.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps a missing text asset's space in the layout, so the card's shape does
            // not change.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // The icon alone uses GONE, so a missing icon frees its space, unlike the text assets.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attach the native ad to the populated view.
        adView.setNativeAd(nativeAd);

        // Show the ad wrapper with a slide-up animation
        adWrapper.setVisibility(View.VISIBLE);
        // Runs only after setNativeAd, so the wrapper slides in with a fully bound ad.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        adWrapper.startAnimation(animation);
    }

}
