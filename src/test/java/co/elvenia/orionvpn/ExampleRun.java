/*
 * Walks the app from the launcher to a live connection, one screen after another. next waits for
 * each intent an activity starts and builds that activity itself, click taps a list row, and show
 * prints every visible text. Each step works on the screen returned by the previous next, so the
 * calls must stay in the order the screens hand over. The run ends once the server status reads
 * CONNECTED.
 */
package co.elvenia.orionvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.elvenia.orionvpn.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example run (not part of the test suite): starts the app at LauncherActivity with
 * the stub server running, does the host's part by starting each screen the app asks for, and
 * prints what each screen shows. Run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        TestSupport.hostVpnService();
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        show(screen);
        screen = next(screen);                                    // LoaderActivity downloads the list
        show(screen);
        screen = next(screen);                                    // DashboardActivity lists the countries
        show(screen);
        click(screen, 0);                                         // the first country
        screen = next(screen);                                    // ServersListActivity
        Thread.sleep(1000);                                       // the city lookups
        show(screen);
        click(screen, 0);                                         // the first server
        screen = next(screen);                                    // ServerActivity3
        show(screen);
        // The connect screen shows a dialog; its texts are printed and OK is pressed to start the
        // connection.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView status = screen.findViewById(R.id.serverStatus);
        // Blocks until the status text starts with CONNECTED, then prints the final screen.
        TestSupport.waitFor(() -> status.getText().toString().startsWith("CONNECTED"));
        show(screen);
    }

    /**
     * Takes only the intents started by from. It builds and sets up the named activity with that
     * intent, so the extras reach it as they would on a device.
     */
    private static Activity next(Activity from) throws InterruptedException {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        TestSupport.waitFor(() -> true);
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses the first ListView under the content view and passes performItemClick a row view
     * freshly built by the adapter, with the position also serving as the id. This works whether
     * or not that row has been laid out.
     */
    private static void click(Activity screen, int position) {
        ListView list = find(screen.findViewById(android.R.id.content));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Searches depth-first in child order, starting with the view itself, and returns the first
     * ListView found or null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(Activity screen) throws InterruptedException {
        TestSupport.waitFor(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }

    /**
     * Collects text depth-first. A view that is not VISIBLE hides its whole subtree.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // A TextView with empty text adds nothing, and no TextView is searched any further.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.add("[" + String.join(" | ", texts(list.getAdapter().getView(i, null, list))) + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
