/*
 * Checks where LauncherActivity sends the user: to LoaderActivity on the first launch, to
 * DashboardActivity on later launches, and to a network error dialog when there is no active
 * network.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.elvenia.orionvpn.activity.DashboardActivity;
import co.elvenia.orionvpn.activity.LauncherActivity;
import co.elvenia.orionvpn.activity.LoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void firstLaunchOpensLoaderAndLaterOnesTheDashboard() {
        // Both launches share one setUp, so the second sees whatever the first recorded and must
        // go to the dashboard.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(LoaderActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after handing over.
        assertTrue(first.isFinishing());

        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheErrorDialogShowsAndOkLeaves() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how this test models having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // With no network, nothing is started.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The finish is checked only after the main looper has run what the click queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }
}
