/*
 * Runs a stunnel-secured profile end to end: a written OpenVPN profile points at stunnel's accept
 * port, and stunnel forwards to a loopback ServerSocket target. The first test connects from the
 * imported profiles list, runs the StunnelIntentService it starts, and checks its log and tunnel
 * event, the CONNECTED status and the logs screen. The second runs the service twice with a reset
 * in between, and checks that the second run's log and events carry nothing from the first.
 * tearDown resets the service and lets its posts settle before the next test.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.elvenia.orionvpn.activity.ImportedActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.activity.StunnelLogsActivity;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.ServiceHelper;
import co.elvenia.orionvpn.service.StunnelIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StunnelTest {

    /**
     * Where stunnel connects onward to; its port goes into the written stunnel config.
     */
    private ServerSocket target;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.hostVpnService();
        target = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the service's shared state so the next test starts from a clean state.
        StunnelIntentService.reset(RuntimeEnvironment.getApplication());
        // A post that the next test's fresh main looper dropped would keep LiveData from posting again.
        TestSupport.waitFor(() -> true);
        target.close();
    }

    /**
     * Binds port 0 to learn a free port and closes the socket at once, so stunnel can bind that
     * port later.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Writes the profile Tun, whose stunnel accepts on that port and connects to the target. */
    private void writeSecuredProfile(int accept) throws Exception {
        // The profile directory is named Tun, the name the second test selects through
        // setCurrentDirectoryName.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vpn_files/Tun");
        dir.mkdirs();
        // The OpenVPN remote is stunnel's accept port, not the target, so the VPN reaches the
        // target only through stunnel.
        Files.write(new File(dir, "Tun.ovpn").toPath(), ("client\nremote 127.0.0.1 " + accept + "\n").getBytes(StandardCharsets.UTF_8));
        // stunnel runs in the foreground as a client, with one service named openvpn that accepts
        // on the loopback port and connects to the target.
        Files.write(new File(dir, "Tun.conf").toPath(), ("foreground = yes\nclient = yes\n[openvpn]\naccept = 127.0.0.1:" + accept
                + "\nconnect = 127.0.0.1:" + target.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aSecuredProfileRunsStunnelAndTheVpnConnectsThroughItsAcceptAddress() throws Exception {
        int accept = freePort();
        writeSecuredProfile(accept);
        // The security check enables the stunnel path that the test follows.
        PreferenceAdapter.getInstance(RuntimeEnvironment.getApplication()).setSecurityCheck(true);

        ImportedActivity profiles = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        ((RecyclerView) profiles.findViewById(R.id.rvImportedProfiles)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fbConnect).performClick();
        // Tapping connect on the first imported profile opens ServerActivity3.
        ServerActivity3 screen = TestSupport.startNext(profiles, ServerActivity3.class);

        Intent service;
        // Other services may start before stunnel's, so the loop skips started intents until it
        // finds the one for StunnelIntentService.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StunnelIntentService.class.getName().equals(service.getComponent().getClassName()));
        // As Android does, the service's worker thread runs the intent.
        Robolectric.buildIntentService(StunnelIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        // A true tunnel event is the signal that stunnel is up, and the later asserts depend on
        // it.
        TestSupport.waitFor(() -> Boolean.TRUE.equals(StunnelIntentService.tunnelEvents.getValue()));
        assertTrue(StunnelIntentService.logs.getValue().contains("Configuration successful"));
        assertTrue(PreferenceAdapter.getInstance(screen).isStunnelConnected());

        TextView status = screen.findViewById(R.id.serverStatus);
        TestSupport.waitFor(() -> status.getText().toString().startsWith("CONNECTED"));
        // The VPN reports the accept port, which shows that it connected through stunnel.
        assertEquals("CONNECTED: 127.0.0.1:" + accept, ((TextView) screen.findViewById(R.id.serverStatus)).getText().toString());

        View logsButton = screen.findViewById(R.id.serverBtnStunnelLogs);
        // The logs button is visible on a secured connection.
        assertEquals(View.VISIBLE, logsButton.getVisibility());
        logsButton.performClick();
        StunnelLogsActivity logs = TestSupport.startNext(screen, StunnelLogsActivity.class);
        TestSupport.waitFor(() -> true);
        // The logs screen shows the service's current log text unchanged.
        assertEquals(StunnelIntentService.logs.getValue(), ((TextView) logs.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aRunThatAResetEndsLeavesTheLogAndTheTunnelStateToTheNextRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        writeSecuredProfile(freePort());
        // Selects the Tun profile directly, without going through the profiles screen.
        PreferenceAdapter.getInstance(app).setCurrentDirectoryName("Tun");
        ServiceHelper.install(app);
        ServiceHelper.configure(app);
        Intent intent = new Intent(app, StunnelIntentService.class);
        StunnelIntentService service = Robolectric.buildIntentService(StunnelIntentService.class, intent).create().get();
        // First run, start id 1, waited on until its tunnel event arrives.
        service.onStartCommand(intent, 0, 1);
        TestSupport.waitFor(() -> Boolean.TRUE.equals(StunnelIntentService.tunnelEvents.getValue()));

        // Resets while the first run is over, ahead of a second start on the same service object.
        StunnelIntentService.reset(app);
        List<Boolean> events = new ArrayList<>();
        // The observer is added after the reset, so it sees only events from then on.
        StunnelIntentService.tunnelEvents.observeForever(events::add);
        // Second run with start id 2 on the same service object.
        service.onStartCommand(intent, 0, 2);
        TestSupport.waitFor(() -> StunnelIntentService.logs.getValue().contains("Configuration successful"));
        // The log must show the second run's success with no exit message from the first run, and
        // no false tunnel event may follow.
        assertFalse(StunnelIntentService.logs.getValue().contains("stunnel exited"));
        assertFalse(events.contains(false));
    }
}
