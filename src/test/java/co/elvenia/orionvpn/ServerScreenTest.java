package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.ServerActivity;
import co.elvenia.orionvpn.activity.ServerActivity2;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.CountryMap;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest {

    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.hostVpnService();
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
    }

    static String config(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    static Server serverAt(int port) {
        return TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, config("client\ndev tun\nremote 127.0.0.1 " + port + "\n"));
    }

    static <T extends Activity> T open(Class<T> screen, Server server) throws InterruptedException {
        Intent intent = new Intent().putExtra(Server.class.getCanonicalName(), server).putExtra("from", "serverList");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the server screen from the list and answers Yes to the "Connect VPN" dialog. */
    private ServerActivity3 connect(Server server) throws InterruptedException {
        ServerActivity3 screen = open(ServerActivity3.class, server);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connect VPN", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void theScreenShowsTheServer() throws Exception {
        ServerActivity3 screen = open(ServerActivity3.class, serverAt(listener.getLocalPort()));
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
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
        assertEquals("CONNECTED: 127.0.0.1:" + listener.getLocalPort(), text(screen, R.id.serverStatus));
        assertEquals("Disconnect", text(screen, R.id.serverConnect));
        assertEquals("10.9.0.1", BaseActivity.connectedServer.getIp());

        screen.findViewById(R.id.serverConnect).performClick();
        TestSupport.waitFor(() -> !VpnStatus.h());
        assertEquals("Connect", text(screen, R.id.serverConnect));
        assertEquals("Not connected", text(screen, R.id.serverStatus));
        assertNull(BaseActivity.connectedServer);
    }

    @Test
    public void aRemoteThatRefusesOrClosesIsTriedAgainUntilItAnswers() throws Exception {
        int port = listener.getLocalPort();
        listener.close();
        ServerActivity3 screen = connect(serverAt(port));
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("RECONNECTING: "));
        assertEquals("RECONNECTING: Connection refused", text(screen, R.id.serverStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serverConnectingProgress).getVisibility());
        assertEquals("Disconnect", text(screen, R.id.serverConnect));

        listener = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        TestSupport.waitFor(() -> text(screen, R.id.serverStatus).startsWith("CONNECTED"));
        assertEquals("CONNECTED: 127.0.0.1:" + port, text(screen, R.id.serverStatus));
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
        assertEquals("NOPROCESS", VpnStatus.d(screen));

        listener = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        listener.setSoTimeout(4_000);
        assertThrows(SocketTimeoutException.class, listener::accept);
        assertFalse(VpnStatus.h());
    }

    @Test
    public void aConfigThatDoesNotDecodeOrHasNoRemoteShowsTheProfileError() throws Exception {
        for (String configData : new String[]{"*not base64*", config("client\ndev tun\n")}) {
            ShadowToast.reset();
            connect(TestSupport.server("bad", "10.9.0.7", "Japan", "JP", "5", 3, configData));
            TestSupport.waitFor(() -> true);
            assertEquals("There was an error loading the profile", ShadowToast.getTextOfLatestToast());
            assertFalse(VpnStatus.h());
        }
    }

    @Test
    public void theTrafficOfTheConnectionShowsFromItsSecondReportOn() throws Exception {
        ServerActivity3 screen = connect(serverAt(listener.getLocalPort()));
        listener.setSoTimeout(10_000);
        try (Socket remote = listener.accept()) {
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
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(screen.getString(R.string.url_check_ip), intent.getDataString());
    }

    @Test
    public void theOtherFormsOfTheScreenOpenTheSameWay() throws Exception {
        ServerActivity first = open(ServerActivity.class, serverAt(listener.getLocalPort()));
        assertEquals("10.9.0.1", text(first, R.id.serverIP));
        assertEquals("1.431 Mbps", text(first, R.id.serverSpeed));
        ServerActivity2 second = open(ServerActivity2.class, serverAt(listener.getLocalPort()));
        assertEquals("10.9.0.1", text(second, R.id.serverIP));
        assertEquals("1.431 Mbps", text(second, R.id.serverSpeed));
    }
}
