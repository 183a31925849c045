/*
 * Checks EditActivity's two tabs on a profile folder under vpn_files. setUp writes Home/Home.ovpn,
 * each test writes its own Home.conf, and open builds the screen for the folder named in the
 * dir_name extra. The Profile tab shows and saves the .ovpn text. The Security tab's switch reads
 * the accept and connect lines of Home.conf, then either asks for a missing accept address or
 * stores the security check.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import co.elvenia.orionvpn.activity.EditActivity;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // This is the vpn_files/<name> layout the screen reaches through dir_name; mkdirs creates
        // it in a fresh files directory.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vpn_files/Home");
        dir.mkdirs();
        write("Home.ovpn", "client\nremote 127.0.0.1 1194\n");
    }

    /**
     * Writes and reads both use UTF-8, so the asserted strings compare exactly.
     */
    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static EditActivity open() throws InterruptedException {
        EditActivity screen = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("dir_name", "Home")).setup().get();
        // Called with an always-true condition before any test reads the screen's views.
        TestSupport.waitFor(() -> true);
        return screen;
    }

    @Test
    public void theProfileTabShowsTheConfigAndSavesItsEditsOnTheButtonAndOnLeaving() throws Exception {
        write("Home.conf", "client = yes\n");
        EditActivity screen = open();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Profile", tabs.getTabAt(0).getText().toString());
        assertEquals("Security", tabs.getTabAt(1).getText().toString());
        EditText profile = screen.findViewById(R.id.etProfileSettings);
        assertEquals("client\nremote 127.0.0.1 1194\n", profile.getText().toString());

        profile.setText("client\nremote 127.0.0.1 2000\n");
        // The save button writes the new port 2000 into Home.ovpn and shows a "Saved" toast.
        screen.findViewById(R.id.fabProfileSave).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("client\nremote 127.0.0.1 2000\n", read("Home.ovpn"));

        // An edit not saved with the button is still written when the pager moves from the Profile
        // tab to Security.
        profile.setText("client\nremote 127.0.0.1 3000\n");
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestSupport.waitFor(() -> true);
        assertEquals("client\nremote 127.0.0.1 3000\n", read("Home.ovpn"));
    }

    @Test
    public void turningTheSwitchOnWithAnEmptyAcceptAsksForItAndOkWritesIt() throws Exception {
        // accept is present but blank while connect has a value, which is the case that must bring
        // up the prompt.
        write("Home.conf", "client = yes\n[openvpn]\naccept = \nconnect = 127.0.0.1:9000\n");
        EditActivity screen = open();
        SwitchMaterial security = screen.findViewById(R.id.switchSecureSettings);
        // Clicking the switch does not turn it on yet, and the stored security check stays false
        // until accept is filled in.
        security.performClick();
        assertFalse(security.isChecked());
        assertFalse(PreferenceAdapter.getInstance(screen).isSecurityCheck());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please provide the IP and Port for accept parameter.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.tieIpAddress)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.tiePort)).setText("4000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        // The rewritten file keeps the other lines in order but no longer ends with a newline.
        assertEquals("client = yes\n[openvpn]\naccept = 127.0.0.1:4000\nconnect = 127.0.0.1:9000", read("Home.conf"));
        // The Security tab's text is refreshed to match the file as written.
        assertEquals(read("Home.conf"), ((EditText) screen.findViewById(R.id.etSecuritySettings)).getText().toString());
    }

    @Test
    public void withBothDirectivesSetTheSwitchStaysOnAndTheSecurityCheckIsStored() throws Exception {
        // Both directives already have values, so turning the switch on needs no prompt.
        write("Home.conf", "[openvpn]\naccept = 127.0.0.1:4000\nconnect = 127.0.0.1:9000\n");
        EditActivity screen = open();
        SwitchMaterial security = screen.findViewById(R.id.switchSecureSettings);
        security.performClick();

        assertTrue(security.isChecked());
        assertTrue(PreferenceAdapter.getInstance(screen).isSecurityCheck());
        // No dialog was shown at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
