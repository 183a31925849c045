/*
 * Serves a fixed server list over a local HttpServer and checks what LoaderActivity stores from
 * it, how a failed download is handled, and what DashboardActivity lists and starts. setUp serves
 * CSV at /list on a new server for each test, and tearDown stops it. Each loader test points the
 * server_list_url preference at a path before building the loader and waits until it starts an
 * activity. It then starts that activity with TestSupport.startNext.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.DashboardActivity;
import co.elvenia.orionvpn.activity.ImportedActivity;
import co.elvenia.orionvpn.activity.LoaderActivity;
import co.elvenia.orionvpn.activity.MyPreferencesActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.activity.ServersListActivity;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.CountryMap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoaderDashboardTest {

    /**
     * The list is framed by a *vpn_servers line and a closing *, with a # header row. Only three
     * of the five rows under it are expected to be kept: broken has a Speed that is not a number,
     * and short,row has just two fields.
     */
    private static final String CSV = "*vpn_servers\n"
            + "#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64\n"
            + "fast-jp,10.9.0.1,100,12,24500000,Japan,JP,41,1,2,3,2weeks,op,,Y2xpZW50\n"
            + "slow-kr,10.9.0.2,90,30,800000,Korea Republic of,KR,5,1,2,3,2weeks,op,,Y2xpZW50\n"
            + "gigabit-us,10.9.0.4,80,9,3000000000,United States,US,5,1,2,3,2weeks,op,,Y2xpZW50\n"
            + "broken,10.9.0.3,90,30,not-a-number,Japan,JP,5,1,2,3,2weeks,op,,Y2xpZW50\n"
            + "short,row\n"
            + "*\n";

    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        http = TestSupport.serve(Collections.singletonMap("/list", CSV));
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting, so the next test starts with a fresh one.
        http.stop(0);
    }

    @Test
    public void loaderStoresTheParsedRowsAndOpensTheDashboard() throws Exception {
        TestSupport.pointAt("server_list_url", http, "/list");
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);

        TestSupport.startNext(loader, DashboardActivity.class);
        assertTrue(loader.isFinishing());
        List<Server> stored = BaseActivity.dbHelper.getServers();
        // Three rows are stored, in file order.
        assertEquals(3, stored.size());
        assertEquals("fast-jp", stored.get(0).getHostName());
        // The expected quality follows Speed: 24500000 and 3000000000 give 3, while 800000 gives
        // 1.
        assertEquals(3, stored.get(0).getQuality());
        assertEquals(1, stored.get(1).getQuality());
        assertEquals("Y2xpZW50", stored.get(1).getConfigData());
        // 3000000000 is above Java's int maximum of 2147483647, yet it is kept as the same text
        // and still rated 3.
        assertEquals("3000000000", stored.get(2).getSpeed());
        assertEquals(3, stored.get(2).getQuality());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndStillOpensTheDashboardWithWhatIsStored() throws Exception {
        // A server stored before the loader runs, which the failed download must leave in place.
        BaseActivity.dbHelper.replaceServers(Collections.singletonList(TestSupport.server("kept", "10.9.0.9", "Japan", "JP", "5", 2, "")));
        // /missing is not served, so the download fails.
        TestSupport.pointAt("server_list_url", http, "/missing");
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load the server list"));
        DashboardActivity dashboard = TestSupport.startNext(loader, DashboardActivity.class);
        // The dashboard still lists the country of the one kept server.
        assertEquals(1, ((ListView) dashboard.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void theDashboardListsEachCountryOnceAndATapPassesBothExtras() {
        // Two Korean servers and one with the code XX.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(
                TestSupport.server("a", "10.9.0.1", "Korea Republic of", "KR", "5", 2, ""),
                TestSupport.server("b", "10.9.0.2", "Korea Republic of", "KR", "9", 2, ""),
                TestSupport.server("c", "10.9.0.3", "Atlantis", "XX", "9", 2, "")));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.list);
        String korea = CountryMap.getCountryNames().get("KR");

        // Korea appears once despite having two servers, and Atlantis comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Atlantis", list.getAdapter().getItem(0));
        assertEquals(korea, list.getAdapter().getItem(1));
        // Clicks row 1 with no view. The intent carries the stored long name as country and the
        // CountryMap name as country_name.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ServersListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Korea Republic of", intent.getStringExtra("country"));
        assertEquals(korea, intent.getStringExtra("country_name"));
    }

    @Test
    public void eachMenuItemOpensItsScreenAndTheConnectedServerShowsOnlyWhenThereIsOne() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, so that item visibility
        // can be read.
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        // The connected-server item is hidden while no server is connected.
        assertFalse(menu.findItem(R.id.menuConnectedServer).isVisible());

        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.menuImported));
        assertEquals(ImportedActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.menuSettings));
        assertEquals(MyPreferencesActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Setting the static connectedServer and cycling pause and resume makes a menu built
        // afterwards show the item.
        BaseActivity.connectedServer = TestSupport.server("a", "10.9.0.1", "Japan", "JP", "5", 2, "");
        controller.pause().resume();
        menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuConnectedServer).isVisible());
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.menuConnectedServer));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), intent.getComponent().getClassName());
        // The connected-server entry opens ServerActivity3 without a Server extra.
        assertNull(intent.getParcelableExtra(Server.class.getCanonicalName()));
    }
}
