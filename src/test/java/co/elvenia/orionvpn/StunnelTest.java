package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.elvenia.orionvpn.activity.ImportedActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.activity.StunnelLogsActivity;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.StunnelIntentService;

import de.blinkt.openvpn.core.VpnStatus;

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

@RunWith(RobolectricTestRunner.class)
public class StunnelTest {

    private ServerSocket target;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.hostVpnService();
        target = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        StunnelIntentService.reset(RuntimeEnvironment.getApplication());
        target.close();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void aSecuredProfileRunsStunnelAndTheVpnConnectsThroughItsAcceptAddress() throws Exception {
        int accept = freePort();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vpn_files/Tun");
        dir.mkdirs();
        Files.write(new File(dir, "Tun.ovpn").toPath(), ("client\nremote 127.0.0.1 " + accept + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Tun.conf").toPath(), ("foreground = yes\nclient = yes\n[openvpn]\naccept = 127.0.0.1:" + accept
                + "\nconnect = 127.0.0.1:" + target.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
        PreferenceAdapter.getInstance(RuntimeEnvironment.getApplication()).setSecurityCheck(true);

        ImportedActivity profiles = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        ((RecyclerView) profiles.findViewById(R.id.rvImportedProfiles)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fbConnect).performClick();
        ServerActivity3 screen = TestSupport.startNext(profiles, ServerActivity3.class);

        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StunnelIntentService.class.getName().equals(service.getComponent().getClassName()));
        // As Android does, the service's worker thread runs the intent.
        Robolectric.buildIntentService(StunnelIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        TestSupport.waitFor(() -> Boolean.TRUE.equals(StunnelIntentService.tunnelEvents.getValue()));
        assertTrue(StunnelIntentService.logs.getValue().contains("Configuration successful"));
        assertTrue(PreferenceAdapter.getInstance(screen).isStunnelConnected());

        TestSupport.waitFor(VpnStatus::h);
        assertEquals("CONNECTED: 127.0.0.1:" + accept, ((TextView) screen.findViewById(R.id.serverStatus)).getText().toString());

        View logsButton = screen.findViewById(R.id.serverBtnStunnelLogs);
        assertEquals(View.VISIBLE, logsButton.getVisibility());
        logsButton.performClick();
        StunnelLogsActivity logs = TestSupport.startNext(screen, StunnelLogsActivity.class);
        TestSupport.waitFor(() -> true);
        assertEquals(StunnelIntentService.logs.getValue(), ((TextView) logs.findViewById(R.id.textView)).getText().toString());
    }
}
