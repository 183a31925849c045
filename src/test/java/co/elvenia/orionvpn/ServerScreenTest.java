/*
 * Drives the server screens under Robolectric against a loopback ServerSocket that stands in as
 * the VPN remote. The tests check what each screen shows, how connecting, retrying and
 * disconnecting change its status text and button, and which activities it starts. Each test
 * begins with TestSupport.newProcess and hostVpnService, then opens a screen through open, which
 * passes the Server and a launch source as intent extras. serverAt writes the listener's port into
 * the profile, so closing or re-binding the listener decides whether the remote answers. connect
 * and startConnecting answer the dialogs a user would see, and the tests wait on view conditions
 * because the VPN state reaches the views asynchronously.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.ServerActivity;
import co.elvenia.orionvpn.activity.ServerActivity2;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.StunnelIntentService;
import co.elvenia.orionvpn.util.CountryMap;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest {

    /**
     * The three server screen classes; the loops below run the same checks on each.
     */
    private static final Class<?>[] FORMS = {ServerActivity3.class, ServerActivity2.class, ServerActivity.class};

    /**
     * The remote that every serverAt profile points at, and the port that profile carries.
     */
    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.hostVpnService();
        // Port 0 takes any free port, bound to loopback only, with a backlog of 5. Tests read it
        // back through getLocalPort, and some close and re-bind the same number.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
    }

    /**
     * Base64.DEFAULT wraps lines and ends with a newline, so the screens receive the same kind of
     * encoded config they would parse normally.
     */
    static String config(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    static Server serverAt(int port) {
        return TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, config("client\ndev tun\nremote 127.0.0.1 " + port + "\n"));
    }

    static <T extends Activity> T open(Class<T> screen, Server server) throws InterruptedException {
        return open(screen, server, "serverList");
    }

    static <T extends Activity> T open(Class<T> screen, Server server, String from) throws InterruptedException {
        // The Server goes in under its canonical class name, and "from" tells the screen where it
        // was opened from. A null "from" is still put as an extra.
        Intent intent = new Intent().putExtra(Server.class.getCanonicalName(), server).putExtra("from", from);
        // setup() carries the activity through create, start, resume and visible, so views and
        // first dialogs exist on return.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition is already true; the call is a pause that lets pending main-thread work
        // reach the views before the caller asserts.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** Leaves the screen and comes back to it, as from the browser or the VPN permission prompt. */
    static void leaveAndReturn(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
    }

    /**
     * Integer division truncates, so 2,500,000 ns of work reports 2 ms.
     */
    static long millis(Runnable work) {
        long start = System.nanoTime();
        work.run();
        return (System.nanoTime() - start) / 1_000_000;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the server screen from the list and answers Yes to the "Connect VPN" dialog. */
    private ServerActivity3 connect(Server server) throws InterruptedException {
        ServerActivity3 screen = open(ServerActivity3.class, server);
        // The latest dialog is the one the screen showed on opening. The title check makes sure
        // Yes is pressed on the "Connect VPN" dialog and not some other one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connect VPN", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void theScreenShowsTheServer() throws Exception {
        ServerActivity3 screen = open(ServerActivity3.class, serverAt(listener.getLocalPort()));
        // Sessions and speed come from the Server that TestSupport.server builds. The country text
        // is whatever CountryMap holds for "JP".
        assertEquals(CountryMap.getCountryNames().get("JP"), text(screen, R.id.serverCountry));
        assertEquals("10.9.0.1", text(screen, R.id.serverIP));
        assertEquals("7", text(screen, R.id.serverSessions));
        assertEquals("5 ms", text(screen, R.id.serverPing));
        assertEquals("1.431 Mbps", text(screen, R.id.serverSpeed));
        assertEquals("Not connected", text(screen, R.id.serverStatus));
        assertTrue(text(screen, R.id.serverTrafficInTotally).startsWith("In: "));
    }

    @Test
    public void connectingToAListeningRemoteShowsDisconnectAndDisconnectResets() throws Exception {
        ServerActivity3 screen = connect(serverAt(listener.getLocalPort()));
        // Waiting first on startsWith means the exact address assert below fails with a clear
        // message instead of timing out.
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
        assertEquals("CONNECTED: 127.0.0.1:" + listener.getLocalPort(), text(screen, R.id.serverStatus));
        assertEquals("Disconnect", text(screen, R.id.serverConnect));
        assertEquals("10.9.0.1", BaseActivity.connectedServer.getIp());

        screen.findViewById(R.id.serverConnect).performClick();
        // The reset asserts are checked only once VpnStatus reports the VPN as inactive.
        TestSupport.waitFor(() -> !VpnStatus.isVPNActive());
        assertEquals("Connect", text(screen, R.id.serverConnect));
        assertEquals("Not connected", text(screen, R.id.serverStatus));
        assertNull(BaseActivity.connectedServer);
    }

    @Test
    public void aRemoteThatRefusesOrClosesIsTriedAgainUntilItAnswers() throws Exception {
        int port = listener.getLocalPort();
        // The port number is kept before closing so the same port can be re-bound later. Until
        // then, each attempt is refused.
        listener.close();
        ServerActivity3 screen = connect(serverAt(port));
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("RECONNECTING: "));
        assertEquals("RECONNECTING: Connection refused", text(screen, R.id.serverStatus));
        // While the screen retries, the progress view shows and the button already offers
        // Disconnect.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serverConnectingProgress).getVisibility());
        assertEquals("Disconnect", text(screen, R.id.serverConnect));

        // Re-binding the closed port with no new click must lead to CONNECTED, which shows that
        // the retries continue on their own.
        listener = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
        assertEquals("CONNECTED: 127.0.0.1:" + port, text(screen, R.id.serverStatus));
        // Takes the client's pending connection and closes it at once, so the screen must report
        // the remote closing and then reconnect.
        listener.accept().close();
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).equals("RECONNECTING: the remote closed the connection"));
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
    }

    @Test
    public void disconnectDuringAPendingAttemptStopsIt() throws Exception {
        int port = listener.getLocalPort();
        listener.close();
        ServerActivity3 screen = connect(serverAt(port));
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("RECONNECTING: "));
        screen.findViewById(R.id.serverConnect).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("Not connected", text(screen, R.id.serverStatus));
        assertEquals("Connect", text(screen, R.id.serverConnect));
        // The VPN log's last clean message is NOPROCESS, which is how the test asserts that the
        // pending attempt was stopped.
        assertEquals("NOPROCESS", VpnStatus.getLastCleanLogMessage(screen));

        listener = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        // If no attempt reaches the re-bound port within 4 s, accept throws
        // SocketTimeoutException, showing that Disconnect ended the retrying.
        listener.setSoTimeout(4_000);
        assertThrows(SocketTimeoutException.class, listener::accept);
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void aConfigThatDoesNotDecodeOrHasNoRemoteShowsTheProfileError() throws Exception {
        // Two bad configs: a string that is not Base64, and a valid encoding of a config without a
        // remote line. Both must end in the same toast.
        for (String configData : new String[]{"*not base64*", config("client\ndev tun\n")}) {
            // Clears the toast record so each round asserts only its own toast.
            ShadowToast.reset();
            connect(TestSupport.server("bad", "10.9.0.7", "Japan", "JP", "5", 3, configData));
            TestSupport.waitFor(() -> true);
            assertEquals("There was an error loading the profile", ShadowToast.getTextOfLatestToast());
            assertFalse(VpnStatus.isVPNActive());
        }
    }

    @Test
    public void theTrafficOfTheConnectionShowsFromItsSecondReportOn() throws Exception {
        ServerActivity3 screen = connect(serverAt(listener.getLocalPort()));
        // Waits up to 10 s for the VPN client's connection.
        listener.setSoTimeout(10_000);
        try (Socket remote = listener.accept()) {
            // Five zero bytes from the remote make the expected "In: 5 B". Out only has to be
            // nonzero, since the client has written to the remote by then.
            remote.getOutputStream().write(new byte[5]);
            TestSupport.waitFor(() -> !text(screen, R.id.serverTrafficIn).isEmpty());
            assertEquals("In: 5 B", text(screen, R.id.serverTrafficIn));
            assertTrue(text(screen, R.id.serverTrafficOut).matches("Out: [1-9]\\d* B"));
            assertTrue(text(screen, R.id.serverTrafficInTotally).matches("In: [1-9].*B"));
        }
    }

    @Test
    public void checkIpOpensTheCheckPageInABrowser() throws Exception {
        ServerActivity3 screen = open(ServerActivity3.class, serverAt(listener.getLocalPort()));
        screen.findViewById(R.id.serverBtnCheckIp).performClick();
        // Robolectric records started intents, so this reads the browser intent without any
        // browser running.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(screen.getString(R.string.url_check_ip), intent.getDataString());
    }

    @Test
    public void everyFormOpensWithOrWithoutALaunchSourceAndShowsASpeedBeyondTheIntRange() throws Exception {
        // A speed of 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647). The expected
        // 2861.023 Mbps is 3,000,000,000 / 1,048,576 = 2861.0229 rounded to three places.
        Server gigabit = new Server("jp-1", "10.9.0.1", "1", "5", "3000000000", "Japan", "JP", "7", "1", "1", "1", "2weeks", "op", "",
                config("remote 127.0.0.1 1\n"), 3, null, 0, null, 0, 0);
        for (Class<?> form : FORMS) {
            // null stands for a launch with no known source.
            for (String from : new String[]{"serverList", null}) {
                Activity screen = open(form.asSubclass(Activity.class), gigabit, from);
                assertEquals("10.9.0.1", text(screen, R.id.serverIP));
                assertEquals("2861.023 Mbps", text(screen, R.id.serverSpeed));
            }
        }
    }

    /** Starts the connection as a user would: Yes on the reward dialog where one shows, then Connect where it is still offered. */
    private static void startConnecting(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (text(screen, R.id.serverConnect).equals("Connect")) {
            screen.findViewById(R.id.serverConnect).performClick();
        }
    }

    @Test
    public void everyFormFollowsTheVpnWithoutHoldingUpTheScreenAndAReturnDoesNotConnectAgain() throws Exception {
        for (Class<?> form : FORMS) {
            Activity screen = open(form.asSubclass(Activity.class), serverAt(listener.getLocalPort()));
            startConnecting(screen);
            TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
            // Leaving and returning while connected must take under 1000 ms, so the screen must
            // not block the main thread while it follows the VPN.
            assertTrue(millis(() -> leaveAndReturn(screen)) < 1000);
            assertEquals("Disconnect", text(screen, R.id.serverConnect));

            ProfileManager.setConntectedVpnProfileDisconnected(screen);                                        // the VPN stops elsewhere
            // Running every main-looper task that is ready must also stay under 1000 ms after the
            // outside stop.
            assertTrue(millis(() -> shadowOf(Looper.getMainLooper()).idle()) < 1000);
            // Advancing the clock by a second lets posts that were delayed after the stop run
            // before the asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Not connected", text(screen, R.id.serverStatus));
            assertEquals("Connect", text(screen, R.id.serverConnect));

            // Coming back after the outside stop must leave the button at Connect and the VPN
            // down, with no new start.
            leaveAndReturn(screen);
            TestSupport.waitFor(() -> true);
            assertEquals("Connect", text(screen, R.id.serverConnect));
            assertFalse(VpnStatus.isVPNActive());
        }
    }

    @Test
    public void connectOnAnImportedProfileAsksForTheVpnPermissionOnce() throws Exception {
        // A non-null prepare result means VpnService.prepare returns an intent, so every start
        // needs the permission activity.
        ShadowVpnService.setPrepareResult(new Intent());                   // not allowed yet: each start asks
        for (Class<?> form : new Class<?>[]{ServerActivity3.class, ServerActivity2.class}) {
            // Each form gets its own fresh process, so the first form's state does not carry over.
            TestSupport.newProcess();
            // Opened from "adapter", the screen starts connecting by itself, so the first click
            // below is Disconnect.
            Activity screen = open(form.asSubclass(Activity.class), serverAt(listener.getLocalPort()), "adapter");
            // Drops whatever opening the screen started, so only the Connect click's activity is
            // counted.
            shadowOf(screen).clearNextStartedActivities();
            screen.findViewById(R.id.serverConnect).performClick();        // Disconnect
            TestSupport.waitFor(() -> !VpnStatus.isVPNActive());
            screen.findViewById(R.id.serverConnect).performClick();        // Connect
            // Exactly one started activity, the permission prompt: one from the Connect click and
            // no second.
            assertNotNull(shadowOf(screen).getNextStartedActivity());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void aTunnelEventStartsTheVpnOnceHoweverOftenConnectPreparedTheTunnel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Security check on and reward ad off make this a single path: opening from "adapter"
        // prepares the tunnel at once, with no dialog in between.
        PreferenceAdapter.getInstance(app).setSecurityCheck(true);
        app.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE).edit().putBoolean("reward_ad_enabled", false).commit();
        ShadowVpnService.setPrepareResult(new Intent());
        ServerActivity2 screen = open(ServerActivity2.class, serverAt(listener.getLocalPort()), "adapter");   // prepares the tunnel
        screen.findViewById(R.id.serverConnect).performClick();                                         // and again, before it is up
        TestSupport.waitFor(() -> true);

        // A single tunnel event after two preparations must start exactly one permission activity,
        // not one per preparation.
        StunnelIntentService.tunnelEvents.setValue(true);
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
