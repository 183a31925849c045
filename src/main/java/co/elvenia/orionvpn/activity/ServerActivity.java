/*
 * Shows one VPN server's details and connects to or disconnects from it through the OpenVPN
 * service. A server arrives in the launching intent, or falls back to the currently connected one.
 * loadServer fills the screen, and onResume decides whether to connect at once, ask for a rewarded
 * ad first, or start a stunnel tunnel whose events later call startConnecting. startConnecting
 * imports the profile, asks for VPN permission and launches OpenVPN from onActivityResult, while
 * two broadcast receivers write status and traffic text back into the view. A background timeout
 * marks a server failed when no connection is reached, then either switches to a fast server or
 * offers another one.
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
import co.elvenia.orionvpn.helper.VpnServiceHelper;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.ServiceHelper;
import co.elvenia.orionvpn.service.StunnelIntentService;
import co.elvenia.orionvpn.util.AppLog;
import co.elvenia.orionvpn.util.ConnectDelay;
import co.elvenia.orionvpn.util.CountryFlags;
import co.elvenia.orionvpn.util.TrafficStats;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Handles clicks for the connect and check-IP buttons. Connection state is shared with other
 * screens through the static vpnService and BaseActivity.connectedServer.
 */
public class ServerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by loadServer from the intent or from BaseActivity.connectedServer;
     * isConnectedToThisServer and onResume read it without a null check.
     */
    private Server selectedServer = null;

    private Button connectButton, btnPreparing, stunnelLogsButton;

    /**
     * Filled by loadProfile; onActivityResult hands it to VPNLaunchHelper, so it must be loaded
     * before permission is requested.
     */
    private VpnProfile vpnProfile;

    private BroadcastReceiver statusReceiver;

    private BroadcastReceiver trafficReceiver;

    private TextView statusText, trafficInTotal, trafficOutTotal, trafficIn, trafficOut;

    private ProgressBar connectingProgress;

    /**
     * Becomes true only on a LEVEL_CONNECTED status; the timeout task reads it to decide whether
     * the attempt failed.
     */
    private boolean connected = false;

    /**
     * Read from the "autoConnection" extra; it makes onResume connect without a tap and makes
     * startConnecting arm the timeout task.
     */
    private boolean autoConnection;

    /**
     * Read from the "fastConnection" extra; on timeout the activity opens getFastServer() instead
     * of prompting.
     */
    private boolean fastConnection;
    /**
     * Cleared by the first traffic broadcast and never set back to true, so only the first update
     * leaves the session labels blank.
     */
    private boolean firstTraffic = true;

    private Server retryServer;

    /**
     * At most one timeout is pending: startConnecting cancels the previous task before creating a
     * new one.
     */
    private ConnectTimeoutTask connectTask;

    /**
     * The Google native ad currently on screen; it is destroyed when replaced and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    private ViewGroup adWrapper;

    private PreferenceAdapter prefs;

    /**
     * Static, so all instances share it. It is set when the bind made in onResume connects and
     * cleared when the service disconnects; disconnect uses it to stop the tunnel.
     */
    public static OpenVPNService vpnService;

    /**
     * The latest reward prompt built by showConnectDialog; onAlertShown and onRewardDialogPositive
     * act on it.
     */
    private AlertDialog dialog;

    /**
     * Set by every terminal rewarded-ad event. Once true, the reward gate in onClick and onResume
     * no longer blocks connecting for this instance.
     */
    private boolean adFinished = false;

    /**
     * Set when the Google rewarded ad grants a reward or fails to show. If the ad closes while
     * this is still false, the activity finishes.
     */
    private boolean rewardFlowDone = false;

    /**
     * Keeps reward prompts from stacking. It is set after show and cleared by the dismiss
     * listener.
     */
    private boolean adDialogShowing = false;

    /**
     * True once the Google rewarded ad has loaded; it decides which network the positive button
     * uses.
     */
    private boolean rewardAdLoaded = false;

    /**
     * Captured in onCreate only for intents from "adapter"; onResume uses it to start stunnel
     * instead of connecting directly.
     */
    private boolean fromAdapterCheck = false;

    private boolean serviceBound = false;

    /**
     * True between onPause and onResume; the delayed recheck and the retry prompt skip their UI
     * work while it is set.
     */
    private boolean paused;

    /**
     * Set by each loadServer call and consumed by the next onResume, so launch flags act once per
     * intent, not on every return to the screen.
     */
    private boolean pendingLaunch;

    private final VpnServiceHelper vpnServiceHelper = null;

    private RewardedAd rewardedAd;

    /**
     * The cast assumes the bind made in onResume, with action START_SERVICE, returns an
     * OpenVPNService.LocalBinder.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            vpnService = ((OpenVPNService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };

    /**
     * Prefers the Google rewarded ad once it has reported a load; otherwise asks MoPub to show its
     * rewarded video for the configured unit. The dialog is dismissed here because onAlertShown
     * replaced the button's default close.
     */
    private void onRewardDialogPositive(View v) {
        if (rewardAdLoaded)
            showRewardedAd();
        else
            MoPubRewardedVideos.showRewardedVideo(getString(R.string.mopub_rewarded_ad));
        dialog.dismiss();
    }

    /**
     * Declining another server re-arms the timeout for the current one while it is still
     * unconnected, so the prompt can return after another delay.
     */
    private void onNoRetry(DialogInterface dialogInterface, int i) {
        if (!connected) {
            connectTask = new ConnectTimeoutTask();
            connectTask.execute();
        }
        dialogInterface.cancel();
    }

    /**
     * getButton returns the button only after the dialog is shown, so the listener is swapped
     * here. Replacing it also drops the automatic dismiss, which onRewardDialogPositive then does
     * itself.
     */
    private void onAlertShown(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onRewardDialogPositive);
    }

    private void onAlertDismissed(DialogInterface dialogInterface) {
        adDialogShowing = false;
    }

    /**
     * MoPub fallback used when the Google rewarded ad fails to load. Each terminal callback sets
     * adFinished, so a later tap connects without a new prompt. Only closing the video records the
     * ad time and starts connecting.
     */
    private void loadMopubRewardedVideo() {
        MoPubRewardedVideos.loadRewardedVideo(getString(R.string.mopub_rewarded_ad));

        final MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                AppLog.debug("ServerActivity", "onRewardedVideoLoadSuccess: ");
                // Shows the connect button that onCreate hid while ads were loading, then prompts
                // unless a prompt is already open.
                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                btnPreparing.setVisibility(View.GONE);
                if (!adDialogShowing)
                    showConnectDialog();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                AppLog.debug("ServerActivity", "onRewardedVideoLoadFailure: ");
                adFinished = true;
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                AppLog.debug("ServerActivity", "onRewardedVideoStarted: ");
                adFinished = true;
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                AppLog.debug("ServerActivity", "onRewardedVideoPlaybackError: ");
                adFinished = true;
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                AppLog.debug("ServerActivity", "onRewardedVideoClicked: ");
                adFinished = true;
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                AppLog.debug("ServerActivity", "onRewardedVideoCompleted: ");
                adFinished = true;
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                AppLog.debug("ServerActivity", "onRewardedVideoClosed: ");
                // updateAdTime restarts the interval that isAdExpired checks. Connecting starts on
                // close whether or not the video was watched to the end.
                prefs.updateAdTime();
                adFinished = true;
                startConnecting();
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * Base64-decodes the server's config (flag 0 is Base64.DEFAULT), parses it as an OpenVPN
     * config, names the profile after the country and registers it with ProfileManager. It returns
     * false when decoding throws, for example IllegalArgumentException on bad Base64, or when
     * parsing fails; startConnecting then shows an error toast.
     */
    private boolean loadProfile() {
        byte[] decodedVpnProfileData;

        try {
            decodedVpnProfileData = Base64.decode(selectedServer.getConfigData(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ConfigParser cp = new ConfigParser();
        InputStreamReader inStreamReader = new InputStreamReader(new ByteArrayInputStream(decodedVpnProfileData));

        try {
            cp.parseConfig(inStreamReader);
            vpnProfile = cp.convertProfile();
            // The name is set before addProfile so the stored profile carries the country name.
            vpnProfile.mName = selectedServer.getCountryLong();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Registers each asset view with the native ad view, then fills or hides each one depending on
     * whether the ad supplies that asset. A missing body, call to action, price, store, rating or
     * advertiser becomes INVISIBLE and keeps its layout space; a missing icon becomes GONE and
     * gives its space up.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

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


            // setNativeAd runs after every asset view is registered and filled, so the ad binds to
            // the complete layout.
            adView.setNativeAd(nativeAd);

        // The wrapper appears with a slide-up only once its content is ready.
        adWrapper.setVisibility(View.VISIBLE);
        adWrapper.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_up));
    }

    /**
     * Returns the screen to its disconnected state. It cancels any pending timeout so the server
     * cannot be marked failed, hides progress, resets texts and clears the shared connectedServer.
     * It does not stop the VPN; disconnect does that after calling it.
     */
    private void resetConnectionState() {
        try {
            String trafficInOut = this.trafficIn.getText().toString();
            String trafficInClear = trafficInOut.substring(trafficInOut.lastIndexOf(":") + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.connected = false;

        // cancel(false) lets the sleep run on, but AsyncTask then skips onPostExecute, so no
        // failure handling follows.
        if (connectTask != null)
            connectTask.cancel(false);

        this.connectingProgress.setVisibility(View.GONE);
        // Update GUI state
        this.statusText.setText(R.string.server_not_connected);
        this.connectButton.setText(getString(R.string.server_btn_connect));

        BaseActivity.connectedServer = null;
    }

    /**
     * Shows progress, imports the profile and requests VPN permission; the launch itself happens
     * in onActivityResult. The timeout is armed only for automatic connections. When the profile
     * fails to load, progress is hidden and a toast is shown.
     */
    private void startConnecting() {
        connectingProgress.setVisibility(View.VISIBLE);

        if (this.loadProfile()) {
            if (this.autoConnection) {
                if (connectTask != null)
                    connectTask.cancel(false);
                this.connectTask = new ConnectTimeoutTask();
                this.connectTask.execute();
            }
            // The button reads disconnect as soon as the attempt starts; updateStatus later sets
            // it from the real status.
            this.connectButton.setText(getString(R.string.server_btn_disconnect));
            this.requestVpnPermission();
        } else {
            connectingProgress.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status and log text apply only while this screen's server is the active one. The "status"
     * extra must name a ConnectionStatus constant, or valueOf throws IllegalArgumentException.
     */
    private void onVpnStatus(Intent intent) {
        if (this.isConnectedToThisServer()) {
            VpnStatus.ConnectionStatus level_String = VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status"));
            this.updateStatus(level_String);

            // Update status
            this.statusText.setText(VpnStatus.getLastCleanLogMessage(this.getApplicationContext()));
        }
        // A NOPROCESS detail is checked again after one second, and the screen is reset only if
        // the VPN is still inactive then. A VPN that becomes active within that second keeps its
        // UI.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(!VpnStatus.isVPNActive()) {
                    resetConnectionState();
                }
            }, 1000);
        }
    }

    /**
     * Ignored unless this server is the connected one. Totals come from download_all and
     * upload_all on every broadcast. Session figures come from download_session and
     * upload_session, except on the first broadcast, which blanks them.
     */
    private void onTrafficUpdate(Intent intent) {
        if (this.isConnectedToThisServer()) {

            String trafficIn, trafficOut;

            if (this.firstTraffic) {
                // Skip the first traffic data
                this.firstTraffic = false;
                trafficIn = "";
                trafficOut = "";
            } else {
                trafficIn = String.format(this.getResources().getString(R.string.traffic_in), intent.getStringExtra("download_session"));
                trafficOut = String.format(this.getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_session"));
            }

            this.trafficIn.setText(trafficIn);
            this.trafficOut.setText(trafficOut);

            String trafficInTotal = String.format(this.getResources().getString(R.string.traffic_in), intent.getStringExtra("download_all"));
            this.trafficInTotal.setText(trafficInTotal);

            String trafficOutTotal = String.format(this.getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_all"));
            this.trafficOutTotal.setText(trafficOutTotal);
        }
    }

    /**
     * Requests a Google native ad whose video starts muted; a successful load goes to
     * onNativeAdLoaded.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this,
                getResources().getString(R.string.native_ad));

        builder.forUnifiedNativeAd(this::onNativeAdLoaded);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            private void onMopubSdkInitialized() {
                AppLog.debug("ServerActivity", "loadMopubAd: Mopub SDK Initialized" );
                loadMopubAd();
            }

            // On failure the MoPub SDK is initialised, and its native ad is requested only from
            // the init callback, so that request runs after initialisation completes.
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(getString(R.string.mopub_native_ad));
                configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
                MoPub.initializeSdk(ServerActivity.this, configBuilder.build(), () -> onMopubSdkInitialized());

                Log.i("ServerActivity", "onAdFailedToLoad: Failed to load native ad: "
                        + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Yes switches servers through onTryAnotherYes; No keeps waiting through onNoRetry.
     */
    private void showTryAnotherServerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.try_another_server_text))
                .setPositiveButton(getString(R.string.try_another_server_ok), (dialogInterface, i) -> onTryAnotherYes(dialogInterface, i))
                .setNegativeButton(getString(R.string.try_another_server_no), (dialogInterface, i) -> onNoRetry(dialogInterface, i));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Earning the reward or failing to show both count as done and start connecting. Closing the
     * ad with neither of those finishes the activity.
     */
    private void showRewardedAd() {
        rewardedAd.show(this, new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                if (!rewardFlowDone)
                    finish();
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                rewardFlowDone = true;
                adFinished = true;
                startConnecting();
            }

            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The ad time is recorded before connecting, so the next isAdExpired check sees
                // the new time.
                rewardFlowDone = true;
                prefs.updateAdTime();
                adFinished = true;
                startConnecting();
            }
        });
    }

    /**
     * Marks this server as connected before permission is granted, so isConnectedToThisServer
     * matches status broadcasts to it from the start. VpnService.prepare returns null when
     * permission is already held; onActivityResult is then called directly with RESULT_OK, so both
     * paths meet at one launch point keyed by request code 70.
     */
    private void requestVpnPermission() {
        BaseActivity.connectedServer = this.selectedServer;
        hasActiveServer = true;
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            // Publishes a waiting-for-user state while the system consent screen is up.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "",
                    R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                this.startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                // When no activity can handle the consent intent, only an error is logged and no
                // launch happens.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }

        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }

    /**
     * Resets the UI first. Then it marks the stored profile disconnected and, if the service is
     * bound and has a management interface, stops the tunnel. While unbound, only the UI and
     * profile state change.
     */
    private void disconnect() {
        this.resetConnectionState();

        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (vpnService != null && vpnService.getManagement() != null)
            vpnService.getManagement().stopVPN(false);
    }

    /**
     * LEVEL_CONNECTED marks the screen connected and clears the first-connect flag.
     * LEVEL_NOTCONNECTED only resets the button text and leaves connected as it was. Every other
     * level counts as in progress: it clears connected and shows progress. For example,
     * LEVEL_WAITING_FOR_USER_INPUT, published during the permission request, takes the default
     * branch.
     */
    private void updateStatus(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                prefs.setFirstConnect(false);
                this.connected = true;
                connectingProgress.setVisibility(View.GONE);
                this.connectButton.setText(getString(R.string.server_btn_disconnect));
                break;
            case LEVEL_NOTCONNECTED:
                this.connectButton.setText(getString(R.string.server_btn_connect));
                break;
            default:
                this.connectButton.setText(getString(R.string.server_btn_disconnect));
                this.connected = false;
                connectingProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Matches by host name and also requires an active VPN, so a connectedServer left set while
     * the tunnel is down reads as not connected. onResume compares IP addresses instead.
     */
    private boolean isConnectedToThisServer() {
        return BaseActivity.connectedServer != null && BaseActivity.connectedServer.getHostName().equals(this.selectedServer.getHostName()) && VpnStatus.isVPNActive();
    }

    /**
     * On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
     * earlier versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Calling this again just sets the same listener on the already visible button.
     */
    private void showStunnelLogsButton() {
        stunnelLogsButton.setVisibility(View.VISIBLE);
        stunnelLogsButton.setOnClickListener(this::openStunnelLogs);
    }

    /**
     * LOAD SERVER
     */
    private void loadServer(Intent intent) {

        // Each new intent re-arms the launch flags for the next onResume.
        this.pendingLaunch = true;
        this.autoConnection = intent.getBooleanExtra("autoConnection", false);
        this.fastConnection = intent.getBooleanExtra("fastConnection", false);
        this.selectedServer = intent.getParcelableExtra(Server.class.getCanonicalName());

        // Without a server extra, the screen shows the connected server. If there is none, it
        // closes and returns before any view is filled.
        if (this.selectedServer == null) {
            if (BaseActivity.connectedServer != null)
                this.selectedServer = BaseActivity.connectedServer;
            else {
                this.onBackPressed();
                return;
            }
        }

        // Flag
        String flag = this.selectedServer.getCountryShort().toLowerCase();
        // "do" is a reserved word in Java and cannot be a generated R field name, so that country
        // code maps to the drawable dom.
        if (flag.equals("do"))
            flag = "dom";
        // Flags are looked up by lowercased country code at runtime, for example "DE" becomes de.
        int flagResId = this.getResources().getIdentifier(flag, "drawable", this.getPackageName());
        ImageView imgFlag = this.findViewById(R.id.serverFlag);
        imgFlag.setImageResource(flagResId);

        // Country
        String country;
        // A name from the countryNames map takes priority over the server's own long country name.
        if (countryNames.get(this.selectedServer.getCountryShort()) != null)
            country = countryNames.get(this.selectedServer.getCountryShort());
        else
            country = this.selectedServer.getCountryLong();
        ((TextView) this.findViewById(R.id.serverCountry)).setText(country);

        // IP
        ((TextView) this.findViewById(R.id.serverIP)).setText(this.selectedServer.getIp());
        // City
        ((TextView) this.findViewById(R.id.serverCity)).setText(this.selectedServer.getCity());
        ((TextView) this.findViewById(R.id.serverSessions)).setText(this.selectedServer.getNumVpnSessions());
        // Flag connect
        int flagResIdConnect = this.getResources().getIdentifier(CountryFlags.getDrawableName(this.selectedServer.getQuality()), "drawable", this.getPackageName());
        ImageView imgFlagConnect = this.findViewById(R.id.serverImageConnect);
        imgFlagConnect.setImageResource(flagResIdConnect);

        // Ping
        String textPing = this.selectedServer.getPing() + " " + this.getString(R.string.ms);
        TextView textPingView = this.findViewById(R.id.serverPing);
        textPingView.setText(textPing);

        // Speed
        double speed = Long.parseLong(this.selectedServer.getSpeed()) / 1048576.0;
        // Rounds up to three decimals, so 1.4305114746... shows as 1.431. A speed string that is
        // not numeric makes parseLong throw NumberFormatException.
        String speedDecimals = new BigDecimal(speed).setScale(3, RoundingMode.UP).doubleValue() + " " + this.getString(R.string.mbps);
        TextView textSpeed = this.findViewById(R.id.serverSpeed);
        textSpeed.setText(speedDecimals);

        // Update the button text and the status on GUI
        if (this.isConnectedToThisServer()) {
            this.connectButton.setText(getString(R.string.server_btn_disconnect));
            ((TextView) this.findViewById(R.id.serverStatus)).setText(VpnStatus.getLastCleanLogMessage(this.getApplicationContext()));
        } else {
            this.connectButton.setText(getString(R.string.server_btn_connect));
        }
    }

    private void openStunnelLogs(View v) {
        Intent intent = new Intent(this, StunnelLogsActivity.class);
        startActivity(intent);
    }

    private void onNavigateUp(View v) {
        this.finish();
    }

    /**
     * Receives stunnel tunnel events observed in onCreate: true starts the VPN connection, false
     * tears it down.
     */
    private void onTunnelState(Boolean status) {
        if (status) {
            AppLog.debug("ServerActivity", "onCreate: Tunnel Connected");
            startConnecting();
        } else {
            AppLog.debug("ServerActivity", "onCreate: Tunnel Disconnected");
            disconnect();
        }
    }

    private void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        // A load that finishes after the activity is destroyed is released at once and never
        // shown.
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }

        // The previous ad is released before its reference is replaced.
        if (this.nativeAd != null)
            this.nativeAd.destroy();
        this.nativeAd = nativeAd;
        FrameLayout frameLayout = findViewById(R.id.flAdPlaceholder);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateAdView(nativeAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Disconnects first, then asks dbHelper for a similar server using the current country name
     * and IP. It opens that server with both flags false, or leaves the screen when none is found.
     */
    private void onTryAnotherYes(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        this.disconnect();
        this.retryServer = BaseActivity.dbHelper.getSimilarServer(this.selectedServer.getCountryLong(), this.selectedServer.getIp());

        if (this.retryServer != null) {
            this.openServer(this.retryServer, false, false);
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Rewrites the city label from selectedServer; onResume calls loadCity when the city is still
     * null.
     */
    @Override
    protected void refreshCityText() {
        ((TextView) this.findViewById(R.id.serverCity)).setText(this.selectedServer.getCity());
    }

    /**
     * Builds a MoPub native request with a static renderer bound to the mopub_native_ad layout. On
     * load, AdapterHelper renders the ad, and the view is appended to adWrapper. The event
     * listener ignores impressions and clicks. Failures are only logged.
     */
    public void loadMopubAd () {
        AppLog.debug("ServerActivity", "loadMopubAd: Load Method" );
        MoPubNative moPubNative = new MoPubNative(this, getString(R.string.mopub_native_ad), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                AppLog.debug("ServerActivity", "onNativeLoad: Mopub Loaded" );
                class MoPubEventListener implements NativeAd.MoPubNativeEventListener {

                    private MoPubEventListener() {
                    }

                    /**
                     * @param view The view for the impression
                     */
                    @Override
                    public void onImpression(View view) {

                    }

                    /**
                     * @param view The view that was clicked.
                     */
                    @Override
                    public void onClick(View view) {

                    }
                }
                AdapterHelper adapterHelper = new AdapterHelper(ServerActivity.this, 0, 2);
                View nativeView = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
                nativeAd.setMoPubNativeEventListener(new MoPubEventListener());
                adWrapper.setVisibility(View.VISIBLE);
                adWrapper.addView(nativeView);

            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                AppLog.debug("ServerActivity", "onNativeFail: Mopub Failed to load" );
                AppLog.debug("ServerActivity", "onNativeFail: " + nativeErrorCode);
            }
        });

        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .sponsoredTextId(R.id.native_sponsored_text_view)
                .build();

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // The renderer is registered before makeRequest, so a loaded ad has a renderer to draw
        // with.
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest();
    }

    /**
     * No options menu and no home button; the toolbar's navigation listener finishes the activity
     * instead.
     */
    @Override
    protected boolean showsOptionsMenu() {
        return false;
    }

    @Override
    protected boolean showsHomeButton() {
        return false;
    }

    /**
     * Both buttons are created with null listeners. onAlertShown attaches the positive action; No
     * just dismisses the dialog, which clears adDialogShowing through the dismiss listener.
     */
    public void showConnectDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Connect VPN");
        alertDialogBuilder.setMessage("To connect with VPN, you have to get the reward by viewing ad. Do you want to connect?");
        alertDialogBuilder.setPositiveButton("Yes", null);
        alertDialogBuilder.setNegativeButton("No", null);
        dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(this::onAlertShown);
        dialog.setOnDismissListener(this::onAlertDismissed);
        dialog.show();
        adDialogShowing = true;
    }

    /**
     * reset runs before start on every request; the tunnel's outcome arrives through the events
     * observed in onCreate.
     */
    public void startStunnel() {
        StunnelIntentService.reset(getApplicationContext());
        StunnelIntentService.start(this);
    }

    /**
     * OpenVPN launches only for request 70 with RESULT_OK; any other result is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 70) {
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The timeout is cancelled so it cannot mark the server failed or open a prompt after the
        // screen is left.
        if (connectTask != null)
            connectTask.cancel(false);

        // If the current activity is the task root, it means that it is the first activity that was opened
        // (it means that this activity was not started by another in-app activity)
        // In this case we have to launch the DashboardActivity manually
        if (this.isTaskRoot()) {
            Intent intent = new Intent(this, DashboardActivity.class);
            this.startActivity(intent);
            finish();
        }
    }

    /**
     * Connected: disconnects and clears the stunnel flag. Otherwise, when opened from "adapter"
     * with the security check on, stunnel starts and onTunnelState connects later.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.serverConnect) {
            if (this.isConnectedToThisServer()) {
                this.disconnect();
                if (prefs.isStunnelConnected())
                    prefs.setStunnelConnected(false);
            } else {
                if (getIntent() != null) {
                    String from = getIntent().getStringExtra("from");
                    if (from != null) {
                        if (from.equalsIgnoreCase("adapter") && prefs.isSecurityCheck()) {
                            startStunnel();
                            showStunnelLogsButton();
                            return;
                        }
                    }
                }
                // The reward gate needs all four conditions. For example, with the ad time
                // expired, not ad-free, rewards enabled and adFinished false, a tap only prompts.
                // After any terminal ad event sets adFinished, the same tap calls startConnecting.
                if (prefs.isAdExpired() && !prefs.isAdFree() && prefs.isRewardAdEnabled() && !adFinished) {
                    if (!adDialogShowing)
                        showConnectDialog();
                    return;
                }
                this.startConnecting();
            }
        } else if (v.getId() == R.id.serverBtnCheckIp) {
            // Opens the configured check-IP address in whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_check_ip)));
            this.startActivity(intent);
        }
    }

    /**
     * Binds views, starts ad loading, registers receivers and loads the server. loadServer runs
     * only after connectButton and statusText are bound, since it writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);

        // Preferences are read before anything else because the ad and stunnel decisions below
        // depend on them.
        prefs = PreferenceAdapter.getInstance(this);

        // Toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.tbServerActivity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);

        connectingProgress = this.findViewById(R.id.serverConnectingProgress);
        statusText = this.findViewById(R.id.serverStatus);
        connectButton = this.findViewById(R.id.serverConnect);
        btnPreparing = this.findViewById(R.id.btnPreparing);
        Button btnCheckIp = this.findViewById(R.id.serverBtnCheckIp);
        stunnelLogsButton = this.findViewById(R.id.serverBtnStunnelLogs);
        adWrapper = this.findViewById(R.id.ad_wrapper);

        connectButton.setOnClickListener(this);
        btnCheckIp.setOnClickListener(this);

        if (prefs.isStunnelConnected())
            showStunnelLogsButton();

        AppLog.debug("ServerActivity", "onCreate: Release" );



        rewardedAd = new RewardedAd(this,
                getResources().getString(R.string.rewarded_ad));

        // While no VPN is active, the connect button stays hidden behind a preparing state until
        // an ad callback, or the no-ad branch below, reveals it.
        if(!VpnStatus.isVPNActive()) {
            connectingProgress.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
            btnPreparing.setVisibility(View.VISIBLE);
        }

        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardAdLoaded = true;
                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                btnPreparing.setVisibility(View.GONE);
                if (!adDialogShowing)
                    showConnectDialog();
                AppLog.debug("ServerActivity", "onRewardedAdLoaded: Google Reward Ad Loaded" );
            }

            // A failed Google rewarded load falls back to MoPub but reveals the button right away
            // rather than waiting for MoPub.
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadError) {
                AppLog.debug("ServerActivity", "onRewardedAdLoaded: Google Reward Ad not Loaded" );
                loadMopubRewardedVideo();
                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                btnPreparing.setVisibility(View.GONE);
            }
        };


        // Ads load only while no VPN is active. When no rewarded ad is needed, the button is
        // revealed at once; the native ad is requested either way.
        if(!VpnStatus.isVPNActive()) {
            if (!prefs.isAdFree() && prefs.isRewardAdEnabled())
                rewardedAd.loadAd(new AdRequest.Builder().build(), callback);
            else {
                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                btnPreparing.setVisibility(View.GONE);
            }

            loadNativeAd();
        }


        if (getIntent() != null) {
            String from = getIntent().getStringExtra("from");
            if (from != null) {
                // Because of short-circuit evaluation, fromAdapterCheck is assigned only for
                // "adapter" intents. The observer is tied to this activity's lifecycle.
                if (from.equalsIgnoreCase("adapter") && (fromAdapterCheck = prefs.isSecurityCheck()))
                    StunnelIntentService.tunnelEvents.observe(this, console -> onTunnelState(console));
            }
        }

        // Element 0 of the totals feeds the in label and element 1 the out label.
        String trafficInTotally = String.format(this.getResources().getString(R.string.traffic_in), TrafficStats.getTotalTraffic().get(0));
        trafficInTotal = this.findViewById(R.id.serverTrafficInTotally);
        trafficInTotal.setText(trafficInTotally);

        String trafficOutTotally = String.format(this.getResources().getString(R.string.traffic_out), TrafficStats.getTotalTraffic().get(1));
        trafficOutTotal = this.findViewById(R.id.serverTrafficOutTotally);
        trafficOutTotal.setText(trafficOutTotally);

        trafficIn = this.findViewById(R.id.serverTrafficIn);
        trafficIn.setText("");

        trafficOut = this.findViewById(R.id.serverTrafficOut);
        trafficOut.setText("");

        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ServerActivity.this.onVpnStatus(intent);
            }
        };
        // Both receivers stay registered until onDestroy, so status and traffic also arrive while
        // the activity is paused.
        this.registerAppReceiver(this.statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));

        this.trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ServerActivity.this.onTrafficUpdate(intent);
            }
        };
        this.registerAppReceiver(this.trafficReceiver, new IntentFilter("traffic_action"));

        this.statusText.setText(R.string.server_not_connected);
        this.loadServer(this.getIntent());

        ServiceHelper.install(this);
        ServiceHelper.configure(this);

        // Notification channels exist only from Android 8, so the channel "NOTIFY_CHANNEL_1" is
        // created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel);
            String description = getString(R.string.notification_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("NOTIFY_CHANNEL_1", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The native ad is released before super.onDestroy, and both receivers registered in
        // onCreate are removed after it.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        super.onDestroy();

        this.unregisterReceiver(this.statusReceiver);
        this.unregisterReceiver(this.trafficReceiver);

        if ((this.vpnServiceHelper != null)) {
            this.vpnServiceHelper.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the server and re-arms pendingLaunch for the next resume. getIntent() elsewhere
        // still returns the original intent, since setIntent is not called here.
        this.loadServer(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;

        // The flag is cleared before unbinding, so a second pause does not unbind again.
        if(this.serviceBound) {
            this.serviceBound = false;
            this.unbindService(this.serviceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;

        // Fetches the city when the server arrived without one.
        if (this.selectedServer.getCity() == null)
            this.loadCity(this.selectedServer);

        // IP equality with the connected server restores the active-server menu state.
        if(BaseActivity.connectedServer != null && this.selectedServer.getIp().equals(BaseActivity.connectedServer.getIp())) {
            // Update the menu items
            hasActiveServer = true;
            this.invalidateOptionsMenu();
        }

        Intent openVpnServiceIntent = new Intent(this, OpenVPNService.class);
        openVpnServiceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Binds on every resume; the result is stored so onPause unbinds only a successful bind.
        this.serviceBound = this.bindService(openVpnServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The launch flags act on the first resume after the intent only
        boolean launching = this.pendingLaunch;
        this.pendingLaunch = false;

        // If currently the connection is established to this server, check it again in a second
        // while the screen is still shown
        if (this.isConnectedToThisServer()) {
            // Rechecks after one second while the screen is still visible. If the VPN dropped
            // meanwhile, the shared connectedServer is cleared and the UI reset.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(!this.paused && !this.isConnectedToThisServer()) {
                    BaseActivity.connectedServer = null;
                    this.connectButton.setText(getString(R.string.server_btn_connect));
                    this.statusText.setText(R.string.server_not_connected);
                }
            }, 1000);
        } else { // Connection has not been established to ths server (since the last app launch)
            this.connectButton.setText(getString(R.string.server_btn_connect));
            AppLog.debug("ServerActivity", "onResume: AutoConnection = " + autoConnection);
            // Resumes that are not the first one after an intent stop here without connecting.
            if (!launching)
                return;
            // Automatic launches either prompt for the reward ad or fall through to
            // startConnecting.
            if (this.autoConnection) {
                if (prefs.isAdExpired() && !prefs.isAdFree() && prefs.isRewardAdEnabled() && !adFinished) {
                    if (adDialogShowing)
                        return;
                    showConnectDialog();
                    return;
                }
            }
            else if (getIntent() != null) {
                String from = getIntent().getStringExtra("from");
                if (from == null)
                    return;
                // Intents from "adapter" with the security check on start stunnel; from
                // "serverList" they may prompt for an ad. Any other origin, or an adapter intent
                // without the check, either returns or falls through to connect.
                if (from.equalsIgnoreCase("adapter")) {
                    AppLog.debug("ServerActivity", "onResume: Came from adapter" );
                    if (fromAdapterCheck) {
                        startStunnel();
                        showStunnelLogsButton();
                        return;
                    }
                } else if (from.equalsIgnoreCase("serverList")) {
                    AppLog.debug("ServerActivity", "onResume: Came from serverList" );
                    if (prefs.isAdExpired() && !prefs.isAdFree() && prefs.isRewardAdEnabled() && !adFinished) {
                        showConnectDialog();
                        return;
                    }
                } else return;
            }
            // Reached for automatic launches without a reward gate, for adapter launches without
            // the check, and for server-list launches with no ad due.
            startConnecting();
        }
    }

    /**
     * Waits ConnectDelay.getDelaySeconds() on a background thread; onPostExecute then runs on the
     * main thread unless the task was cancelled.
     */
    private class ConnectTimeoutTask extends AsyncTask<Void, Void, Void> {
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
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Still unconnected after the delay: the server is marked failed. Fast connections
            // then disconnect and jump to getFastServer(); otherwise the retry prompt appears only
            // if it is enabled and the screen is not paused.
            if (!ServerActivity.this.connected) {
                if (ServerActivity.this.selectedServer != null)
                    BaseActivity.dbHelper.markServerFailed(selectedServer.getIp());

                if (ServerActivity.this.fastConnection) {
                    ServerActivity.this.disconnect();
                    ServerActivity.this.openServer(ServerActivity.this.getFastServer(), true, true);
                } else if (ConnectDelay.isRetryPromptEnabled() && !ServerActivity.this.paused)
                    ServerActivity.this.showTryAnotherServerDialog();
            }
        }
    }
}
