/*
 * Exercises how the app picks a server and what it does when a connection never comes up, using a
 * five-server list stored before each test. The first tests call getFastServer, getSimilarServer
 * and the fast-connect button directly on DashboardActivity. The helper openStuck opens
 * ServerActivity3 on jp-1, whose config points at local port 1 and never connects. The last two
 * tests then wait for the screen to react. With a plain connection it marks jp-1 failed and offers
 * another Japanese server, while a fast connection moves on to the fast server without any button
 * press.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.DashboardActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.CountryMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTimeoutTest {

    /**
     * Kept as a field so that setUp can store it and openStuck can pass the same Server in its
     * intent. It is the only server here whose config has a remote line.
     */
    private final Server jp1 = TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "40", 3, ServerScreenTest.config("remote 127.0.0.1 1\n"));

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Once jp-1 is out, kr-2 is the expected pick. Of the servers built with 2 in the sixth
        // argument it has the lowest fourth value, 20 against 50 and 90. us-1 has 10 there but
        // only 1 in the sixth argument.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(jp1,
                TestSupport.server("jp-2", "10.9.0.2", "Japan", "JP", "90", 2, ""),
                TestSupport.server("kr-1", "10.9.0.3", "Korea Republic of", "KR", "50", 2, ""),
                TestSupport.server("kr-2", "10.9.0.4", "Korea Republic of", "KR", "20", 2, ""),
                TestSupport.server("us-1", "10.9.0.5", "United States", "US", "10", 1, "")));
    }

    /**
     * commit writes synchronously, so the activity sees the new value on its next lookup within
     * the same test.
     */
    private static void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    @Test
    public void aFailedServerIsNotOfferedAgainUntilTheNextList() {
        BaseActivity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("jp-1", screen.getFastServer().getHostName());
        // Given Japan and jp-2's IP, getSimilarServer returns the other Japanese server, jp-1.
        assertEquals("jp-1", BaseActivity.dbHelper.getSimilarServer("Japan", "10.9.0.2").getHostName());

        BaseActivity.dbHelper.markServerFailed("10.9.0.1");
        assertEquals("kr-2", screen.getFastServer().getHostName());
        assertNull(BaseActivity.dbHelper.getSimilarServer("Japan", "10.9.0.2"));

        // Storing a fresh list, even one holding only jp1, makes jp-1 eligible again.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(jp1));
        assertEquals("jp-1", screen.getFastServer().getHostName());
    }

    @Test
    public void theFastServerIsTheBestOfTheSelectedCountryElseTheBestAnywhere() {
        BaseActivity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The preference holds the country's display name from CountryMap, not the "Korea Republic
        // of" long name stored with the servers.
        setPreference("selectedCountry", CountryMap.getCountryNames().get("KR"));
        assertEquals("kr-2", screen.getFastServer().getHostName());

        // A country that no server has falls back to the best server of the whole list.
        setPreference("selectedCountry", "Atlantis");
        assertEquals("jp-1", screen.getFastServer().getHostName());
    }

    @Test
    public void theFastConnectButtonOpensThePreferredCountrysBestServerToConnectAtOnce() {
        // The preferred country is set before the dashboard is built, and the intent that the
        // click starts is then read back.
        setPreference("selectedCountry", CountryMap.getCountryNames().get("KR"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnFastConnect).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), next.getComponent().getClassName());
        assertEquals("kr-2", ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getHostName());
        assertTrue(next.getBooleanExtra("fastConnection", false));
        assertTrue(next.getBooleanExtra("autoConnection", false));
    }

    /** Opens jp-1 to connect at once; its remote refuses, so the VPN keeps trying and never comes up. */
    private ServerActivity3 openStuck(boolean fastConnection) throws InterruptedException {
        setPreference("connectDelay", "1");
        TestSupport.hostVpnService();
        Intent intent = new Intent().putExtra(Server.class.getCanonicalName(), jp1)
                .putExtra("autoConnection", true).putExtra("fastConnection", fastConnection);
        // autoConnection asks the screen to connect as soon as it opens; fastConnection selects
        // which of the two failure paths the tests below see.
        ServerActivity3 screen = Robolectric.buildActivity(ServerActivity3.class, intent).setup().get();
        // Waits with an always-true condition before the latest dialog is read, then presses its
        // OK button to go ahead.
        TestSupport.waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void aConnectionThatNeverComesUpMarksTheServerFailedAndOffersAnother() throws Exception {
        ServerActivity3 screen = openStuck(false);
        // Four of the five servers still active means the screen itself has marked jp-1 failed.
        TestSupport.waitFor(() -> BaseActivity.dbHelper.getActiveServers().size() == 4);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.try_another_server_text), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // Earlier started intents are dropped, so the one checked next comes from the prompt's OK
        // button.
        shadowOf(screen).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), next.getComponent().getClassName());
        // The offer stays in Japan: jp-2, not kr-2, the overall fast server.
        assertEquals("jp-2", ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getHostName());
    }

    @Test
    public void aFastConnectionThatNeverComesUpMovesOnToTheFastServer() throws Exception {
        ServerActivity3 screen = openStuck(true);
        // No prompt button is pressed here; the next activity has to start on its own.
        shadowOf(screen).clearNextStartedActivities();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // This is the fast server once jp-1 has failed, as in the first test, and both flags are
        // carried into the new intent.
        assertEquals("kr-2", ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getHostName());
        assertTrue(next.getBooleanExtra("fastConnection", false));
        assertTrue(next.getBooleanExtra("autoConnection", false));
    }
}
