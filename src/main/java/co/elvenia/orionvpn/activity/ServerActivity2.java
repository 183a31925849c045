/*
 * Shows one VPN server's details and connects to or disconnects from it through the OpenVPN
 * library, with an optional rewarded ad before connecting and an optional stunnel service started
 * first. The server comes from the launch intent, or from the shared BaseActivity.connectedServer.
 * populateServerDetails fills the views and arms pendingLaunch, and onResume then decides once per
 * intent whether to connect at once, show the reward dialog or wait for a tap. startConnection
 * turns the server's config into a profile and asks for VPN permission, and onActivityResult
 * starts OpenVPN. Two broadcast receivers feed status and traffic back into the views, and
 * ConnectDelayTask treats a connect that has not finished after a delay as failed.
 */
package co.elvenia.orionvpn.activity;

import android.app.Activity;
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

public class ServerActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it. serviceConnection sets it while the activity is bound
     * to OpenVPNService and sets it to null on disconnect. It is also null before the first bind,
     * which is why stopVpnConnection checks it before reaching the management interface.
     */
    public static OpenVPNService vpnService;

    /**
     * Timeout for the current connect attempt. startConnection replaces it only on the autoConnect
     * path, and back, resetConnectionUi and a new start cancel it. Once cancelled, AsyncTask skips
     * onPostExecute, so the server is not marked failed.
     */
    private ServerActivity2.ConnectDelayTask connectTask;
    /**
     * Built by loadVpnProfile and read by onActivityResult when request 70 succeeds.
     * startConnection must therefore load it before requestVpnPermission runs.
     */
    private de.blinkt.openvpn.VpnProfile vpnProfile;
    private Server server = null;
    /**
     * Filled by onTryOtherServer from dbHelper.getSimilarServer. A null result sends the user back
     * instead of opening another server.
     */
    private Server alternativeServer;
    /**
     * The Google native ad on screen. It is destroyed when showNativeAd replaces it and in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    private BroadcastReceiver vpnStatusReceiver;
    private BroadcastReceiver trafficReceiver;
    private Intent launchIntent;
    /**
     * Becomes true only when a LEVEL_CONNECTED status arrives. It becomes false on reset and on
     * any other non-disconnected level. ConnectDelayTask and onStayOnServer read it to tell
     * whether the attempt succeeded.
     */
    private boolean connected = false;
    /**
     * Read from the "autoConnection" extra. When true, onResume may connect without a tap and
     * startConnection also starts the timeout task.
     */
    private boolean autoConnect;
    /**
     * Read from the "fastConnection" extra. On a timeout it makes ConnectDelayTask jump to
     * getFastServer() instead of offering the retry dialog.
     */
    private boolean fastConnect;
    /**
     * True between onPause and onResume. The delayed recheck in onResume and the retry dialog in
     * ConnectDelayTask both skip their UI work while it is set.
     */
    private boolean paused;
    /**
     * Armed by populateServerDetails and consumed by the next onResume, so one launch intent
     * triggers at most one automatic connect.
     */
    private boolean pendingLaunch;

    /**
     * Reward prompt built by showConnectVpnDialog. Its buttons are rewired in bindDialogButtons,
     * so both handlers dismiss it themselves.
     */
    private androidx.appcompat.app.AlertDialog connectDialog;

    /**
     * Google rewarded ad, created by createRewardedAdListener in onCreate before loadAd is called
     * on it.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAdLoader;
    /**
     * Set when the Google rewarded ad loads. onRewardDialogConfirm uses it to pick Google over
     * MoPub.
     */
    private boolean rewardAdReady = false;
    private boolean adLoadFailed = false;

    private PreferenceAdapter settings;

    private ViewGroup adWrapper;
    private Button stunnelLogsButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button connectButton;
    private Button preparingButton;
    private TextView trafficInText;
    private TextView trafficOutText;
    private TextView trafficInTotalText;
    private TextView trafficOutTotalText;

    /**
     * Holds the result of bindService from onResume. onPause unbinds only when it is true, so a
     * failed bind is never unbound.
     */
    private boolean serviceBound = false;
    /**
     * Makes the first traffic broadcast after creation show empty session fields. Later broadcasts
     * show the session counts.
     */
    private boolean firstTrafficUpdate = true;

    /**
     * Unwraps the OpenVPNService through its LocalBinder. The cast holds because onResume binds
     * only to OpenVPNService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpnService = null;
        }
    };

    @Override
    protected boolean showsOptionsMenu() {
        return false;
    }

    @Override
    protected boolean showsHomeButton() {
        return false;
    }

    /**
     * Views are looked up first because populateServerDetails and the receivers write to
     * connectButton and statusText. launchIntent is set next because populateServerDetails reads
     * its extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);

        settings = PreferenceAdapter.getInstance(this);

        Toolbar toolbar = findViewById(R.id.tbServerActivity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        Button btnCheckYourIP = findViewById(R.id.serverBtnCheckIp);
        progressBar = findViewById(R.id.serverConnectingProgress);
        statusText = findViewById(R.id.serverStatus);
        connectButton = findViewById(R.id.serverConnect);
        preparingButton = findViewById(R.id.btnPreparing);
        stunnelLogsButton = findViewById(R.id.serverBtnStunnelLogs);
        adWrapper = findViewById(R.id.ad_wrapper);
        trafficInText = findViewById(R.id.serverTrafficIn);
        trafficOutText = findViewById(R.id.serverTrafficOut);
        trafficInTotalText = findViewById(R.id.serverTrafficInTotally);
        trafficOutTotalText = findViewById(R.id.serverTrafficOutTotally);

        connectButton.setOnClickListener(this);
        btnCheckYourIP.setOnClickListener(this);

        // populateServerDetails reads launchIntent without a null check, so an absent intent here
        // would fail there.
        if (this.getIntent() != null) {
            launchIntent = this.getIntent();
        }

        statusText.setText(R.string.server_not_connected);
        // Receivers go in before the server is read. onDestroy unregisters both unconditionally,
        // so they must always be registered here.
        registerStatusReceivers();
        populateServerDetails();

        // Create the listener for the rewarded ads (google)
        final RewardedAdLoadCallback rewardedAdListener = createRewardedAdListener();

        // Ads are requested only while VpnStatus.isVPNActive() is false.
        if (!VpnStatus.isVPNActive()) {
            // While a rewarded ad loads, a spinner and the preparing button replace the connect
            // button. The Google or MoPub load callback swaps them back.
            if (!settings.isAdFree() && settings.isRewardAdEnabled()) {
                progressBar.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.GONE);
                preparingButton.setVisibility(View.VISIBLE);
                // The callback built above runs when this load ends. Success opens the reward
                // dialog, and failure falls back to the MoPub rewarded ad.
                rewardedAdLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), rewardedAdListener);
            } else {
                progressBar.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);
            }

            // The Google native ad loads regardless of the reward settings. On failure its
            // listener falls back to MoPub.
            loadNativeAd();

        }

        // Shows the stunnel log button again when a stunnel connection is still recorded in the
        // preferences.
        if (settings.isStunnelConnected()) {
            showStunnelLogsButton();
        }

        // Index 0 of getTotalTraffic() is the inbound total and index 1 the outbound total. Each
        // fills the traffic_in and traffic_out format strings.
        String trafficInTotal = String.format(getResources().getString(R.string.traffic_in), TrafficStats.getTotalTraffic().get(0));
        trafficInTotalText.setText(trafficInTotal);
        String trafficOutTotal = String.format(getResources().getString(R.string.traffic_out), TrafficStats.getTotalTraffic().get(1));
        trafficOutTotalText.setText(trafficOutTotal);

        // Session counters stay blank until onTrafficIntent has seen a second broadcast.
        trafficInText.setText("");
        trafficOutText.setText("");

    }


    /**
     * The native ad is destroyed first. Both receivers from onCreate are then unregistered, and
     * unregisterReceiver would throw IllegalArgumentException for one that was never registered.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
        unregisterReceiver(vpnStatusReceiver);
        unregisterReceiver(trafficReceiver);
    }

    /**
     * Replaces the launch intent and re-reads the server. This also re-arms pendingLaunch, so the
     * onResume that follows applies the new flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        populateServerDetails();
    }

    /**
     * Unbinding here matches the bind in every onResume, so binds do not pile up across resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * Runs on every return to the screen. It may load the city, restores hasActiveServer when the
     * shared server has the same IP, rebinds the service, and then decides whether to connect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("ServerActivity2", "onResume: ");

        paused = false;

        // When the parcel had no city, loadCity is asked for it.
        if (server.getCity() == null) loadCity(server);

        // Sets hasActiveServer and invalidates the options menu so the menu can be rebuilt.
        if (BaseActivity.connectedServer != null && server.getIp().equals(BaseActivity.connectedServer.getIp())) {
            hasActiveServer = true;
            invalidateOptionsMenu();
        }

        // Binding with BIND_AUTO_CREATE creates OpenVPNService if it is not running. vpnService
        // becomes non-null only once onServiceConnected runs.
        Intent serviceIntent = new Intent(this, OpenVPNService.class);
        serviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // The launch flags act on the first resume after the intent only, so a return to the
        // screen does not connect again.
        boolean launching = pendingLaunch;
        pendingLaunch = false;
        if (isConnectedToThisServer()) {
            // Re-checks one second later without holding the UI thread. If the connection is
            // gone by then and the screen is still shown, the stale connectedServer is cleared
            // and the labels are reset.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!paused && !isConnectedToThisServer()) {
                    BaseActivity.connectedServer = null;
                    connectButton.setText(getString(R.string.server_btn_connect));
                    statusText.setText(R.string.server_not_connected);
                }
            }, 1000);
        } else {
            connectButton.setText(getString(R.string.server_btn_connect));
            if (!launching) {
                return;
            }
            // With autoConnect, a ready MoPub reward ad shows the dialog. Any other case falls
            // through to startConnection below.
            if (autoConnect) {
                if (!settings.isAdFree() && settings.isRewardAdEnabled() && mopubAdReady) {
                    showConnectVpnDialog();
                    return;
                }

            } else {

                // Only the "adapter" and "serverList" launch sources reach startConnection here.
                // Any other value, or none, returns without connecting.
                String launchSource = launchIntent.getStringExtra("from");

                if (launchSource != null && launchSource.equalsIgnoreCase("adapter")) {

                    Log.e("ServerActivity2", "onResume: Came from adapter");

                    // For the "adapter" source with ads and no reward ad, a security check starts
                    // stunnel instead. onTunnelState then calls startConnection when the tunnel
                    // reports true. Ad-free users, and a reward ad that is not ready, fall through
                    // to startConnection.
                    if (!settings.isAdFree()) {

                        if (!settings.isRewardAdEnabled()) {

                            if (settings.isSecurityCheck()) {
                                prepareStunnelAndNotifications();
                                startStunnelService();
                                showStunnelLogsButton();
                                return;
                            }
                            Log.e("ServerActivity2", "onResume: Stunnel not checked");

                        } else if (mopubAdReady) {
                            showConnectVpnDialog();
                            return;
                        }
                    }
                } else {
                    // The "serverList" source connects unless the reward dialog is shown first.
                    if (launchSource == null || !launchSource.equalsIgnoreCase("serverList")) {
                        return;
                    }
                    Log.e("ServerActivity2", "onResume: Came from serverList");

                    if (!settings.isAdFree() && settings.isRewardAdEnabled() && mopubAdReady) {
                        showConnectVpnDialog();
                        return;
                    }

                }

            }

            // Reached only when no branch above showed the dialog, started stunnel or returned.
            startConnection();
        }
    }

    /**
     * Request code 70 is the one requestVpnPermission uses. requestVpnPermission also calls this
     * method directly with RESULT_OK when permission already exists. On any other result OpenVPN
     * is not started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (resultCode == Activity.RESULT_OK && requestCode == 70)
            VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
    }

    /**
     * Cancelling the timer keeps a late onPostExecute from marking the server failed after the
     * user leaves. When this activity is the task root, DashboardActivity is opened so the app
     * does not close.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (connectTask != null) {
            connectTask.cancel(false);
        }
        if (this.isTaskRoot()) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }
    }

    /**
     * A tap on a live connection to this server disconnects it and clears the stored stunnel flag.
     * Otherwise it follows the same choices as onResume, but rewardCompleted skips the dialog once
     * an ad flow has already finished.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.serverConnect) {
            if (isConnectedToThisServer()) {
                stopVpnConnection();
                if (settings.isStunnelConnected()) {
                    settings.setStunnelConnected(false);
                }
            } else {
                String launchSource = launchIntent.getStringExtra("from");

                // For the "adapter" source, ad-free users connect directly. With ads but no reward
                // ad, a security check starts stunnel first. With a reward ad, the dialog is shown
                // only while no reward is recorded and MoPub is ready.
                if (launchSource != null && launchSource.equalsIgnoreCase("adapter")) {

                    Log.e("ServerActivity2", "onResume: Came from adapter");

                    if (!settings.isAdFree()) {

                        if (!settings.isRewardAdEnabled()) {

                            if (settings.isSecurityCheck()) {
                                prepareStunnelAndNotifications();
                                startStunnelService();
                                showStunnelLogsButton();
                            } else {
                                Log.e("ServerActivity2", "onResume: Stunnel not checked");
                                startConnection();
                            }

                        } else if (!rewardCompleted && mopubAdReady) {
                            showConnectVpnDialog();
                        } else {
                            startConnection();
                        }
                    } else {
                        startConnection();
                    }
                    return;
                }

                // Any other source with reward ads shows the dialog once. After rewardCompleted is
                // set, later taps connect straight away.
                if (!settings.isAdFree() && settings.isRewardAdEnabled()) {

                    if (!rewardCompleted && mopubAdReady) showConnectVpnDialog();

                    else {
                        startConnection();
                    }
                } else {
                    startConnection();
                }
            }

        } else if (view.getId() == R.id.serverBtnCheckIp) {
            // Opens the url_check_ip address in whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_check_ip))));
        }
    }

    /**
     * Writes server.getCity() into the city view.
     */
    @Override
    protected void refreshCityText() {
        ((TextView) findViewById(R.id.serverCity)).setText(server.getCity());
    }

    /**
     * "OK" moves to another server through onTryOtherServer. "No" keeps the current one and
     * restarts the timeout through onStayOnServer.
     */
    private void showTryAnotherServerDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.try_another_server_text));
        builder.setPositiveButton(getString(R.string.try_another_server_ok), this::onTryOtherServer);
        builder.setNegativeButton(getString(R.string.try_another_server_no), this::onStayOnServer);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stops the current attempt first, then asks dbHelper for a server, passing this server's long
     * country name and IP. It opens that server, or behaves like back when there is none.
     */
    private void onTryOtherServer(DialogInterface dialog, int which) {
        dialog.cancel();
        stopVpnConnection();
        alternativeServer = BaseActivity.dbHelper.getSimilarServer(server.getCountryLong(), server.getIp());
        if (alternativeServer != null) {
            openServer(alternativeServer, false, false);
        } else {
            onBackPressed();
        }
    }

    /**
     * Restarts the timeout only when the connection is still not up, which gives the current
     * server another full delay.
     */
    private void onStayOnServer(DialogInterface dialog, int which) {
        if (!connected) {
            connectTask = new ConnectDelayTask();
            connectTask.execute();
        }
        dialog.cancel();
    }

    /**
     * Both buttons get null listeners here. bindDialogButtons replaces them once the dialog is
     * shown, and setCancelable(false) forces a choice.
     */
    public void showConnectVpnDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Connect VPN");
        builder.setMessage("To connect with VPN, you have to get the reward by viewing ad. Do you want to connect?");
        builder.setPositiveButton("Yes", null);
        builder.setNegativeButton("No", null);

        connectDialog = builder.create();

        connectDialog.setOnShowListener(this::bindDialogButtons);
        connectDialog.setCancelable(false);
        connectDialog.show();
    }

    /**
     * The Google ad wins when it loaded. Otherwise the MoPub ad unit is shown, and the matching
     * listener calls startConnection once the ad flow ends.
     */
    private void onRewardDialogConfirm(View view) {
        if (rewardAdReady)
            rewardedAdLoader.show(ServerActivity2.this, new AdsCallbackListener());
        else MoPubRewardedVideos.showRewardedVideo(getString(R.string.mopub_rewarded_ad));
        connectDialog.dismiss();
    }

    /**
     * Resets rewardCompleted so the next connect tap asks again.
     */
    private void onRewardDialogCancel(View view) {
        rewardCompleted = false;
        connectDialog.dismiss();
    }

    /**
     * Called from the OnShowListener, because getButton returns the dialog's buttons only after it
     * has been created and shown.
     */
    private void bindDialogButtons(DialogInterface dialogInterface) {

        Button buttonOk = connectDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonCancel = connectDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        buttonOk.setOnClickListener(this::onRewardDialogConfirm);
        buttonCancel.setOnClickListener(this::onRewardDialogCancel);

    }

    /**
     * The toolbar navigation only finishes the activity. Unlike onBackPressed it does not cancel
     * the timer or open the dashboard.
     */
    private void onNavigationClick(View view) {
        this.finish();
    }

    private void resetConnectionUi() {
        try {
            String dataIn = trafficInText.getText().toString();
            dataIn.substring(dataIn.lastIndexOf(":") + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing connected, the timer and the shared connectedServer makes
        // isConnectedToThisServer return false. Every later click and broadcast then treats this
        // server as disconnected.
        connected = false;

        if (connectTask != null) {
            connectTask.cancel(false);
        }

        progressBar.setVisibility(View.GONE);
        statusText.setText(R.string.server_not_connected);
        connectButton.setText(getString(R.string.server_btn_connect));
        BaseActivity.connectedServer = null;
    }

    /**
     * The spinner shows at once. A profile that fails to load hides it again and shows a toast.
     * Otherwise the button already reads "disconnect" before the permission step, and
     * requestVpnPermission records this server as connectedServer.
     */
    private void startConnection() {
        progressBar.setVisibility(View.VISIBLE);

        // The timeout task runs only on the autoConnect path, and any earlier one is cancelled so
        // only one can mark the server failed.
        if (loadVpnProfile()) {
            if (autoConnect) {
                if (connectTask != null) {
                    connectTask.cancel(false);
                }
                connectTask = new ConnectDelayTask();
                connectTask.execute();
            }
            connectButton.setText(getString(R.string.server_btn_disconnect));
            requestVpnPermission();
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An ad that arrives after the activity is destroyed is destroyed and dropped. Otherwise the
     * previous ad is destroyed before this one takes its place in flAdPlaceholder.
     */
    private void showNativeAd(UnifiedNativeAd unifiedNativeAd) {
        if (isDestroyed()) {
            unifiedNativeAd.destroy();
            return;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = unifiedNativeAd;
        FrameLayout frameLayout = findViewById(R.id.flAdPlaceholder);
        // Inflated with a null parent because addView below attaches it after the old views are
        // removed.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        bindNativeAdViews(unifiedNativeAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * LiveData callback from StunnelIntentService. true means the tunnel is up, so the VPN is
     * started on top of it. false stops the VPN.
     */
    private void onTunnelState(Boolean state) {
        if (state) {
            Log.e("ServerActivity2", "onCreate: Tunnel Connected");
            startConnection();
        } else {
            Log.e("ServerActivity2", "onCreate: Tunnel Disconnected");
            stopVpnConnection();
        }
    }

    /**
     * ServiceHelper installs and configures stunnel before startStunnelService runs. The
     * notification channel is created only on API 26 and later, where NotificationChannel exists.
     */
    private void prepareStunnelAndNotifications() {
        ServiceHelper.install(this);
        ServiceHelper.configure(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.notification_channel);
            String channelDescription = getString(R.string.notification_desc);
            NotificationChannel channel = new NotificationChannel("NOTIFY_CHANNEL_1", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Observed with this activity's lifecycle, by one observer however often the tunnel is
        // prepared. true starts the VPN and false stops it.
        StunnelIntentService.tunnelEvents.removeObservers(this);
        StunnelIntentService.tunnelEvents.observe(this, this::onTunnelState);
    }

    /**
     * Status text and button state change only while this server is the live connection. The
     * NOPROCESS check runs for every status broadcast.
     */
    private void onVpnStatusIntent(Intent intent) {
        if (isConnectedToThisServer()) {
            // valueOf throws IllegalArgumentException when "status" does not name a constant of
            // VpnStatus.ConnectionStatus.
            updateConnectionLevel(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));
            statusText.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        }
        // The broadcast must carry "detailstatus". One second later, without holding the UI
        // thread, the UI is reset only if VpnStatus.isVPNActive() is then false.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!VpnStatus.isVPNActive()) {
                    resetConnectionUi();
                }
            }, 1000);
        }
    }

    /**
     * Works only while this server is connected. The session values come from "download_session"
     * and "upload_session", and the totals from "download_all" and "upload_all".
     */
    private void onTrafficIntent(Intent intent) {
        if (isConnectedToThisServer()) {
            String in = "";
            String out = "";
            // The first broadcast writes empty session strings. Each later one writes the
            // formatted session values.
            if (firstTrafficUpdate) {
                firstTrafficUpdate = false;
            } else {
                in = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_session"));
                out = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_session"));
            }
            trafficInText.setText(in);
            trafficOutText.setText(out);

            String trafficInTotal = String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_all"));
            trafficInTotalText.setText(trafficInTotal);
            String trafficOutTotal = String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_all"));
            trafficOutTotalText.setText(trafficOutTotal);
        }
    }

    /**
     * Each optional asset is hidden when the ad lacks it. Body, call to action, price, store,
     * rating and advertiser stay INVISIBLE and keep their space, while a missing icon is GONE.
     * setNativeAd is called after every view is registered, and then the wrapper slides up.
     */
    private void bindNativeAdViews(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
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
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        adWrapper.setVisibility(View.VISIBLE);
        Animation startSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        adWrapper.startAnimation(startSlideUp);
    }


    // Google Rewarded Section
    private RewardedAdLoadCallback createRewardedAdListener() {
        Log.e("ServerActivity2", "onCreate: Release");
        rewardedAdLoader = new com.google.android.gms.ads.rewarded.RewardedAd(this, getResources().getString(R.string.rewarded_ad));
        return new AdsLoadCallbackListener();
    }

    /**
     * Returns false when either step fails, and startConnection then shows the profile error. A
     * config that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
     * the first catch handles. A parse error is handled by the second catch.
     */
    private boolean loadVpnProfile() {
        byte[] data;
        try {
            data = Base64.decode(server.getConfigData(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            // The profile is named by the server's long country name and registered with
            // ProfileManager before OpenVPN starts with it.
            vpnProfile.mName = server.getCountryLong();
            de.blinkt.openvpn.core.ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A successful load restores the connect button and opens the reward dialog at once. A failure
     * hands over to loadMopubRewardedAd.
     */
    private class AdsLoadCallbackListener extends RewardedAdLoadCallback {
        @Override
        public void onRewardedAdLoaded() {
            rewardAdReady = true;
            progressBar.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
            preparingButton.setVisibility(View.GONE);
            showConnectVpnDialog();
            Log.e("ServerActivity2", "onRewardedAdLoaded: Google Reward Ad Loaded");
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadError) {
            Log.e("ServerActivity2", "onRewardedAdLoaded: Google Reward Ad not Loaded");
            rewardAdReady = false;
            loadMopubRewardedAd();
        }
    }

    /**
     * adLoadFailed is set only by onRewardedAdFailedToShow and onUserEarnedReward, so
     * onRewardedAdClosed finishes the activity unless one of those ran first; after either of
     * them, it starts the connection.
     */
    private class AdsCallbackListener extends com.google.android.gms.ads.rewarded.RewardedAdCallback {
        @Override
        public void onRewardedAdClosed() {
            // The activity finishes when the ad is closed before either flag-setting callback has
            // run.
            if (!adLoadFailed) {
                finish();
            } else {
                rewardCompleted = true;
                startConnection();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
            // An ad that cannot be shown still counts as a completed reward, so the user connects
            // without watching.
            adLoadFailed = true;
            rewardCompleted = true;
            startConnection();
        }

        @Override
        public void onUserEarnedReward(final com.google.android.gms.ads.rewarded.RewardItem reward) {
            // Records the ad time in the preferences before connecting.
            adLoadFailed = true;
            settings.updateAdTime();
            rewardCompleted = true;
            startConnection();
        }

        @Override
        public void onRewardedAdOpened() {
        }
    }

    // Mopub Rewarded Section
    private boolean mopubAdReady = false;
    private boolean rewardCompleted = false;

    /**
     * The listener is set on the static MoPubRewardedVideos after the load request. Each of its
     * callbacks runs on this activity's fields through ServerActivity2.this.
     */
    private void loadMopubRewardedAd() {
        MoPubRewardedVideos.loadRewardedVideo(getString(R.string.mopub_rewarded_ad));
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.e("ServerActivity2", "onRewardedVideoLoadSuccess: MopubLoaded");
                ServerActivity2.this.mopubAdReady = true;

                // A successful load restores the connect button and opens the reward dialog, as
                // the Google path does.
                progressBar.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);

                showConnectVpnDialog();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.e("ServerActivity2", "onRewardedVideoLoadFailure: MopubLoadedFailed");

                progressBar.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                preparingButton.setVisibility(View.GONE);

                mopubAdReady = false;
                // A load failure marks the reward as done and connects anyway. For the "adapter"
                // source with a security check it starts stunnel first, and onTunnelState finishes
                // the connect.
                rewardCompleted = true;
                String launchSource = launchIntent.getStringExtra("from");

                if (launchSource != null && launchSource.equalsIgnoreCase("adapter")) {

                    if (settings.isSecurityCheck()) {
                        prepareStunnelAndNotifications();
                        startStunnelService();
                        showStunnelLogsButton();
                    } else {
                        Log.e("ServerActivity2", "onResume: Stunnel not checked");
                        startConnection();
                    }
                    return;
                }
                startConnection();
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.e("ServerActivity2", "onRewardedVideoStarted: ");

                String launchSource = launchIntent.getStringExtra("from");

                // For the "adapter" source, stunnel starts as soon as the video starts. That
                // source is also where the security check starts stunnel on other paths.
                if (launchSource != null && launchSource.equalsIgnoreCase("adapter")) {
                    prepareStunnelAndNotifications();
                    startStunnelService();
                    showStunnelLogsButton();
                }
                rewardCompleted = true;
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                Log.e("ServerActivity2", "onRewardedVideoPlaybackError: ");
                rewardCompleted = true;
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                Log.e("ServerActivity2", "onRewardedVideoClicked: ");
                rewardCompleted = true;
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.e("ServerActivity2", "onRewardedVideoClosed: ");
                // Closing the video records the ad time and connects, whether or not the video
                // finished.
                settings.updateAdTime();
                rewardCompleted = true;
                startConnection();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Log.e("ServerActivity2", "onRewardedVideoCompleted: ");
                rewardCompleted = true;
            }
        });
    }

    /**
     * Registers a renderer bound to the mopub_native_ad layout before makeRequest. On success the
     * rendered view is added to adWrapper. Failures are only logged.
     */
    public void loadMopubNativeAd() {

        Log.e("ServerActivity2", "loadMopubAd: Load Method");

        MoPubNative moPubNative = new MoPubNative(this, getString(R.string.mopub_native_ad), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Log.e("ServerActivity2", "onNativeLoad: Mopub Loaded");
                NativeAd.MoPubNativeEventListener moPubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                };

                // AdapterHelper renders the loaded ad into a new view with no recycled view and no
                // parent. The rendered view is added to adWrapper below.
                AdapterHelper adapterHelper = new AdapterHelper(ServerActivity2.this, 0, 2);
                View v = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
                nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);

                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.addView(v);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.e("ServerActivity2", "onNativeFail: Mopub Failed to load");
                Log.e("ServerActivity2", "onNativeFail: " + errorCode);
            }
        });

        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .sponsoredTextId(R.id.native_sponsored_text_view)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest();

    }

    /**
     * doInBackground sleeps ConnectDelay.getDelaySeconds() off the main thread, and onPostExecute
     * then checks the result on the main thread. If connected is still false, the server is marked
     * failed. A fast connect then moves to getFastServer(), and otherwise the retry dialog may
     * appear.
     */
    private class ConnectDelayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TimeUnit.SECONDS.sleep(ConnectDelay.getDelaySeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!connected) {
                if (server != null) {
                    BaseActivity.dbHelper.markServerFailed(server.getIp());
                }
                if (fastConnect) {
                    stopVpnConnection();
                    openServer(getFastServer(), true, true);
                } else {
                    // The dialog appears only when ConnectDelay allows the prompt and the activity
                    // is not paused, since a dialog cannot usefully show on a hidden screen.
                    if (ConnectDelay.isRetryPromptEnabled()) {
                        if (!paused) {
                            showTryAnotherServerDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Records this server as connectedServer before asking. VpnService.prepare returns an intent
     * only when the user must still consent, and null when consent already exists. In the null
     * case the result step runs at once with RESULT_OK, and both paths use request code 70.
     */
    private void requestVpnPermission() {
        BaseActivity.connectedServer = server;
        hasActiveServer = true;
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException e) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }

    /**
     * Resets the UI and shared state first, then marks the profile disconnected in ProfileManager.
     * OpenVPN is stopped through its management interface only when the service is bound and
     * management exists.
     */
    private void stopVpnConnection() {
        resetConnectionUi();
        de.blinkt.openvpn.core.ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (vpnService != null) {
            if (vpnService.getManagement() != null) {
                vpnService.getManagement().stopVPN(false);
            }
        }
    }

    /**
     * Shows the stunnel log button and points it at StunnelLogsActivity.
     */
    private void showStunnelLogsButton() {
        stunnelLogsButton.setVisibility(View.VISIBLE);
        stunnelLogsButton.setOnClickListener(this::openStunnelLogs);
    }

    private void openStunnelLogs(View view) {
        startActivity(new Intent(this, StunnelLogsActivity.class));
    }

    /**
     * A match needs both the same host name and VpnStatus.isVPNActive() returning true; a stale connectedServer
     * alone never counts as connected. Note that onResume matches connectedServer by IP instead.
     */
    private boolean isConnectedToThisServer() {
        if (BaseActivity.connectedServer == null) return false;
        if (BaseActivity.connectedServer.getHostName().equals(server.getHostName())) {
            return VpnStatus.isVPNActive();
        }
        return false;
    }

    /**
     * StunnelIntentService is reset before each start.
     */
    public void startStunnelService() {
        StunnelIntentService.reset(getApplicationContext());
        StunnelIntentService.start(this);
    }

    /**
     * Re-arms pendingLaunch and reads the flags and the server from launchIntent. It falls back to
     * the shared connectedServer when the intent has no server, and goes back when neither exists.
     */
    private void populateServerDetails() {
        pendingLaunch = true;
        autoConnect = launchIntent.getBooleanExtra("autoConnection", false);
        fastConnect = launchIntent.getBooleanExtra("fastConnection", false);

        server = launchIntent.getParcelableExtra(Server.class.getCanonicalName());

        if (server == null) {
            if (BaseActivity.connectedServer != null) {
                server = BaseActivity.connectedServer;
            } else {
                onBackPressed();
                return;
            }
        }
        // Load flag
        String code = server.getCountryShort().toLowerCase();
        // The lowercase country code is used as a drawable name. "do" is a Java keyword, so no
        // generated resource field can carry that name, and "dom" is used instead.
        if (code.equals("do")) {
            code = "dom";
        }
        ImageView flag = findViewById(R.id.serverFlag);
        // getIdentifier returns 0 when no drawable has that name. setImageResource(0) then leaves
        // the flag empty.
        int id = getResources().getIdentifier(code, "drawable", getPackageName());
        flag.setImageResource(id);

        String country;
        // Prefers the localized name from BaseActivity.countryNames for the short code, and falls
        // back to the server's long country name.
        if (BaseActivity.countryNames.get(server.getCountryShort()) != null) {
            country = BaseActivity.countryNames.get(server.getCountryShort());
        } else {
            country = server.getCountryLong();
        }
        ((TextView) findViewById(R.id.serverCountry)).setText(country);
        ((TextView) findViewById(R.id.serverIP)).setText(server.getIp());
        ((TextView) findViewById(R.id.serverCity)).setText(server.getCity());
        ((TextView) findViewById(R.id.serverSessions)).setText(server.getNumVpnSessions());

        ImageView imageConnect = findViewById(R.id.serverImageConnect);
        // CountryFlags maps the server quality to a drawable name, which is resolved the same way
        // as the flag.
        String signalStrength = CountryFlags.getDrawableName(server.getQuality());
        id = getResources().getIdentifier(signalStrength, "drawable", getPackageName());
        imageConnect.setImageResource(id);

        String pingTime = server.getPing() + " " + getString(R.string.ms);
        ((TextView) findViewById(R.id.serverPing)).setText(pingTime);
        // getSpeed() must hold a decimal integer, or parseLong throws NumberFormatException.
        // Dividing by 1048576 (2^20) turns it into the shown unit, and setScale rounds up to 3
        // places. For example, "1500000" gives 1.430511..., shown as 1.431, and "2097152" gives
        // 2.0.
        double speedMbps = Long.parseLong(server.getSpeed()) / 1048576.0;
        BigDecimal truncatedSpeed = new BigDecimal(speedMbps).setScale(3, RoundingMode.UP);
        String speed = truncatedSpeed.doubleValue() + " " + getString(R.string.mbps);
        ((TextView) findViewById(R.id.serverSpeed)).setText(speed);

        // When this server is already the live connection, the button offers disconnect and the
        // status shows the latest VPN log line.
        if (isConnectedToThisServer()) {
            connectButton.setText(getString(R.string.server_btn_disconnect));
            statusText = findViewById(R.id.serverStatus);
            statusText.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        } else {
            connectButton.setText(getString(R.string.server_btn_connect));
        }
    }

    /**
     * LEVEL_CONNECTED sets connected, clears the first-connect flag, hides the spinner and keeps
     * "disconnect". LEVEL_NOTCONNECTED only switches the button back to "connect" and leaves
     * connected as it was. Every other level, such as waiting for user input, clears connected,
     * shows the spinner and keeps "disconnect".
     */
    private void updateConnectionLevel(VpnStatus.ConnectionStatus level) {
        int buttonText = R.string.server_btn_disconnect;
        Button button = connectButton;
        switch (level) {
            case LEVEL_CONNECTED:
                settings.setFirstConnect(false);
                connected = true;
                progressBar.setVisibility(View.GONE);
                break;

            case LEVEL_NOTCONNECTED:
                buttonText = R.string.server_btn_connect;
                button = connectButton;
                break;

            default:
                button = connectButton;
                connected = false;
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
        button.setText(getString(buttonText));
    }

    /**
     * Both receivers forward to the matching handler. They listen for
     * "de.blinkt.openvpn.VPN_STATUS" and "traffic_action", and onDestroy removes them.
     */
    private void registerStatusReceivers() {
        vpnStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVpnStatusIntent(intent);
            }
        };
        registerReceiver(vpnStatusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTrafficIntent(intent);
            }
        };
        registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));
    }

    /**
     * Requests a Google native ad with video muted at start. showNativeAd receives a successful
     * load.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        builder.forUnifiedNativeAd(this::showNativeAd);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            // On failure the MoPub SDK is initialized, and only its init callback requests the
            // MoPub native ad. That way the request never runs before the SDK is ready.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Load MoPub Ads Error
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(getString(R.string.mopub_native_ad));
                builder.withLogLevel(MoPubLog.LogLevel.INFO);
                MoPub.initializeSdk(ServerActivity2.this, builder.build(), () -> {
                    Log.e("ServerActivity2", "loadMopubAd: Mopub SDK Initialized");
                    loadMopubNativeAd();
                });
                Log.i("ServerActivity2", "onAdFailedToLoad: Failed to load native ad: " + adError);

            }
        });

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }
}
