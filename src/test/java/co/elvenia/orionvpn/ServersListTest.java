package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.activity.ServersListActivity;
import co.elvenia.orionvpn.model.Server;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServersListTest {

    /**
     * Local stub for IP-information lookups, stopped after each test.
     */
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        http = TestSupport.serve(Collections.singletonMap("/ip/10.9.0.1", "{\"city\":\"Sapporo\",\"regionName\":\"Hokkaido\",\"lat\":43.06,\"lon\":141.35}"));
        TestSupport.pointAt("ip_info_url", http, "/ip/");
        // The servers have empty configs because no test here connects. The Korean server lets the
        // list show that it filters by country.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(
                TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, ""),
                TestSupport.server("jp-2", "10.9.0.2", "Japan", "JP", "9", 1, ""),
                TestSupport.server("kr-1", "10.9.0.3", "Korea Republic of", "KR", "9", 2, "")));
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private ServersListActivity open() {
        // "country" selects the rows; "country_name" only feeds the title, as the "Nippon" assert
        // shows.
        Intent intent = new Intent().putExtra("country", "Japan").putExtra("country_name", "Nippon");
        return Robolectric.buildActivity(ServersListActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListHoldsTheCountrysServersAndATapOpensTheServerScreen() {
        // Set before opening so the test can see the list clear it while no VPN is up.
        BaseActivity.connectedServer = TestSupport.server("kr-1", "10.9.0.3", "Korea Republic of", "KR", "9", 2, "");
        ServersListActivity screen = open();
        ListView list = screen.findViewById(R.id.list);

        assertNull("no VPN is up, so the connected server is cleared", BaseActivity.connectedServer);
        assertEquals("Servers available in Nippon", ((TextView) screen.findViewById(R.id.tvCountryName)).getText().toString());
        // Two rows: the Japanese servers only, kr-1 left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("jp-2", text(row, R.id.textHostName));
        assertEquals("10.9.0.2", text(row, R.id.textIP));

        // Position and id are both 1, the second row, so the started intent must carry jp-2's
        // Server.
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), intent.getComponent().getClassName());
        // A tap from the list marks the source as "serverList", the same value the server screen
        // tests pass.
        assertEquals("serverList", intent.getStringExtra("from"));
        assertEquals("10.9.0.2", ((Server) intent.getParcelableExtra(Server.class.getCanonicalName())).getIp());
    }

    @Test
    public void aMissingCityIsLookedUpStoredAndShownAndAFailedLookupLeavesItEmpty() throws Exception {
        ServersListActivity screen = open();
        ListView list = screen.findViewById(R.id.list);
        TestSupport.waitFor(() -> "Sapporo".equals(text(list.getAdapter().getView(0, null, list), R.id.textCity)));

        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.textCity));
        // Region and longitude come from the same stub answer, which shows that the lookup result
        // was written back to the database and not only shown.
        Server stored = BaseActivity.dbHelper.getServersByCountry("Japan").get(0);
        assertEquals("Hokkaido", stored.getRegionName());
        assertEquals(141.35, stored.getLon(), 0.001);
    }

    @Test
    public void theConnectedServerAndAnAdditionalServerRowsTakeTheirColours() {
        // The second server's fields differ from TestSupport.server's, and the test expects its
        // row to take the additional-server colour.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(
                TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, ""),
                new Server("extra", "10.9.0.5", "1", "5", "1", "Japan", "JP", "1", "1", "1", "1", "", "", "", "", 2, "Kobe", 1, "", 0, 0)));
        ServersListActivity screen = open();
        // Set after opening: rows built afterwards by getView compare against this value, so row 0
        // takes the active colour.
        BaseActivity.connectedServer = TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, "");
        ListView list = screen.findViewById(R.id.list);

        assertEquals(ContextCompat.getColor(screen, R.color.activeServer), ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(screen, R.color.additionalServer), ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
    }

    @Test
    public void theServerScreenLooksUpTheCityOfItsServer() throws Exception {
        // The server screen needs the VPN service hosted, as in the server screen tests.
        TestSupport.hostVpnService();
        Intent intent = new Intent().putExtra(Server.class.getCanonicalName(), TestSupport.server("jp-1", "10.9.0.1", "Japan", "JP", "5", 3, ""));
        ServerActivity3 screen = Robolectric.buildActivity(ServerActivity3.class, intent).setup().get();
        TestSupport.waitFor(() -> "Sapporo".equals(((TextView) screen.findViewById(R.id.serverCity)).getText().toString()));
        assertTrue(screen.findViewById(R.id.serverCity).isShown());
    }
}
