/*
 * Tests ImportedActivity's import flow and the rows of its profile list. importProfile drives a
 * whole import from the empty list: press import, name the profile, answer the chooser with a
 * content URI whose stream serves OVPN, and stop at the connect prompt. The first two tests then
 * take the prompt's No and Yes answers. onlyRow instead writes a profile's files straight into
 * vpn_files and returns the single row, for the delete, connect and edit tests.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.elvenia.orionvpn.activity.EditActivity;
import co.elvenia.orionvpn.activity.ImportedActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportedProfilesTest {

    private static final String OVPN = "client\nremote-random\nremote-cert-tls server\n# remote 10.0.0.1 1\nremote 127.0.0.1 1194\n";

    private File filesDir;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Names a new profile in the dialog and presses OK. */
    private static void name(String profile) {
        // The name field is whichever view holds focus inside the dialog's custom panel.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(androidx.appcompat.R.id.custom).findFocus()).setText(profile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** From the empty list: names the profile, picks a file with the config and reaches the prompt. */
    private ImportedActivity importProfile(String profile) throws Exception {
        ImportedActivity screen = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        // The empty-state layout is visible because no profile exists yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout).getVisibility());
        screen.findViewById(R.id.mbImportProfile).performClick();
        name(profile);
        // Naming the profile starts a chooser for a result, and its intent is needed to answer
        // that request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        Uri picked = Uri.parse("content://documents/home.ovpn");
        // Registers the bytes that Robolectric's content resolver will return for the picked URI.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(OVPN.getBytes(StandardCharsets.UTF_8)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.waitFor(() -> true);
        return screen;
    }

    @Test
    public void anImportCopiesTheFileWritesTheTunnelConfigAndNoReopensTheList() throws Exception {
        ImportedActivity screen = importProfile("Home");
        File dir = new File(filesDir, "vpn_files/Home");
        assertEquals(OVPN, new String(Files.readAllBytes(new File(dir, "Home.ovpn").toPath()), StandardCharsets.UTF_8));
        // The generated Home.conf must hold an [openvpn] section with blank accept and connect
        // lines.
        assertTrue(new String(Files.readAllBytes(new File(dir, "Home.conf").toPath()), StandardCharsets.UTF_8).contains("[openvpn]\naccept = \nconnect = \n"));
        assertEquals("Connect with Home.ovpn", title(dialog()));

        // No closes this screen; the list is then checked through the new ImportedActivity it
        // started.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(screen.isFinishing());
        ImportedActivity reopened = TestSupport.startNext(screen, ImportedActivity.class);
        RecyclerView list = reopened.findViewById(R.id.rvImportedProfiles);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Home", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvProfileName)).getText().toString());
    }

    @Test
    public void yesConnectsWithTheImportedConfigAndTheListShowsItOnReturning() throws Exception {
        ImportedActivity screen = importProfile("Work");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), intent.getComponent().getClassName());
        Server server = intent.getParcelableExtra(Server.class.getCanonicalName());
        // The config passed on is Base64 of the imported file, and decoding it gives back OVPN
        // exactly.
        assertEquals(OVPN, new String(Base64.decode(server.getConfigData(), Base64.DEFAULT), StandardCharsets.UTF_8));

        // After coming back from the connect screen, the list and the import button replace the
        // empty-state layout.
        ServerScreenTest.leaveAndReturn(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvImportedProfiles).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabImport).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void aCancelledPickLeavesNoProfileBehind() throws Exception {
        ImportedActivity screen = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        screen.findViewById(R.id.mbImportProfile).performClick();
        name("Home");
        // A cancelled chooser result with no data must remove the folder created for the name.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(filesDir, "vpn_files/Home").exists());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedAndTheDialogStaysOpen() throws Exception {
        // A folder made beforehand makes "Taken" a name already in use.
        new File(filesDir, "vpn_files/Taken").mkdirs();
        ImportedActivity screen = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        // The floating import button opens the same naming dialog as the empty-state button.
        screen.findViewById(R.id.fabImport).performClick();

        name("");
        assertEquals("Profile Name is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        name("Taken");
        assertEquals("Directory with provided profile already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        // Neither refused name gets as far as the file chooser.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Writes Home.ovpn and a minimal Home.conf, builds the screen and returns row 0's view.
     * Callers reach the screen through the row's context or its parent.
     */
    private View onlyRow() throws Exception {
        File dir = new File(filesDir, "vpn_files/Home");
        dir.mkdirs();
        Files.write(new File(dir, "Home.ovpn").toPath(), OVPN.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Home.conf").toPath(), "client = yes\n".getBytes(StandardCharsets.UTF_8));
        ImportedActivity screen = Robolectric.buildActivity(ImportedActivity.class).setup().get();
        return ((RecyclerView) screen.findViewById(R.id.rvImportedProfiles)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void deleteAsksThenRemovesTheFilesAndTheRow() throws Exception {
        View row = onlyRow();
        RecyclerView list = (RecyclerView) row.getParent();
        row.findViewById(R.id.fbDelete).performClick();
        assertEquals("Do you want to delete the profile?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Yes deletes the folder and its row together, leaving the adapter empty.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        assertFalse(new File(filesDir, "vpn_files/Home").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void connectPassesTheProfilesRemoteAndConfigAndATapOpensTheEditor() throws Exception {
        View row = onlyRow();
        Activity screen = (Activity) row.getContext();
        row.findViewById(R.id.fbConnect).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerActivity3.class.getName(), intent.getComponent().getClassName());
        // Connecting from a row tags the intent with from = "adapter" and records Home as the
        // current directory name.
        assertEquals("adapter", intent.getStringExtra("from"));
        Server server = intent.getParcelableExtra(Server.class.getCanonicalName());
        assertEquals("127.0.0.1", server.getIp());
        assertEquals(OVPN, new String(Base64.decode(server.getConfigData(), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("Home", PreferenceAdapter.getInstance(screen).getCurrentDirectoryName());

        // A tap on the row itself, rather than on its buttons, opens EditActivity for the same
        // folder.
        row.performClick();
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Home", intent.getStringExtra("dir_name"));
    }
}
