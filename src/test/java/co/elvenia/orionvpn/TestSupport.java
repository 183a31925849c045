package co.elvenia.orionvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.LauncherActivity;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.service.StunnelIntentService;

import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: a clean process state, waiting for background work, a local HTTP server. */
public final class TestSupport {

    /**
     * Clears what a process keeps in statics, and stops a VPN that an earlier test left trying, as
     * a new process would; what an earlier screen does on the cleared tunnel state is run out too.
     */
    public static void newProcess() throws Exception {
        setStatic(PreferenceAdapter.class, "instance", null);
        setStatic(LauncherActivity.class, "loaderShown", false);
        BaseActivity.connectedServer = null;
        ProfileManager.setConntectedVpnProfileDisconnected(RuntimeEnvironment.getApplication());
        StunnelIntentService.logs.setValue("");
        StunnelIntentService.tunnelEvents.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Does the host's part for the VPN service: the VPN permission is granted, and a bind to the
     * service gets its own binder.
     */
    public static void hostVpnService() {
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.buildService(OpenVPNService.class).create().get().onBind(null));
    }

    /** A listed server: type 0, no city yet. */
    public static Server server(String host, String ip, String countryLong, String countryShort, String ping, int quality, String config) {
        return new Server(host, ip, "1", ping, "1500000", countryLong, countryShort, "7", "1", "1", "1", "2weeks", "op", "",
                config, quality, null, 0, null, 0, 0);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Does the host's part: starts the activity that the given one asked for. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " but got " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Serves each path's body on a free loopback port; other paths answer 404. */
    public static HttpServer serve(Map<String, String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Points the default-preferences URL setting of that key at the server. */
    public static void pointAt(String key, HttpServer server, String path) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, url(server, path)).commit();
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
