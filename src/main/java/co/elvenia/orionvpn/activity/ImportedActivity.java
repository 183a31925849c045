/*
 * Lets the user create named VPN profiles from imported config files and lists the profiles
 * already stored. A profile is a directory under vpn_files in app storage. The dialog creates that
 * directory, records its name in PreferenceAdapter, then opens the system file picker.
 * onActivityResult copies the picked file into <name>/<name>.ovpn next to a default <name>.conf,
 * then offers to connect. Connecting reads the .ovpn back and hands it to ServerActivity3 inside a
 * Server. The saved directory name is the only link between these steps, so it must be written
 * before the picker opens, and onResume rebuilds the list from the directory each time the screen
 * shows.
 */
package co.elvenia.orionvpn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.adapter.ProfileAdapter;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.model.ProfileItem;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.FileUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ImportedActivity extends AppCompatActivity {

    /**
     * Request code passed to the file picker and matched in onActivityResult, so only results from
     * this picker import a profile or delete one.
     */
    private int requestCode = 0x108;
    private PreferenceAdapter preferences;
    FloatingActionButton importFab;
    RecyclerView profileList;
    LinearLayout emptyView;
    MaterialButton newProfileButton;

    /**
     * Reads the .ovpn saved under the current directory name and opens ServerActivity3 with fast
     * connection on and auto connection off. The Server's other text fields are "N/A" and its
     * numbers are zero, so the encoded config is what the next screen works from.
     */
    private void connectImportedProfile(DialogInterface dialogInterface, int i) {
        File ovpnFile = new File(getFilesDir(), "vpn_files/" + preferences.getDirectoryName() + "/" + preferences.getDirectoryName() + ".ovpn");
        String vpnConfig = null;
        try {
            // The config travels Base64-encoded inside the Server; if reading fails the error is
            // only printed and vpnConfig stays null.
            vpnConfig = Base64.encodeToString(FileUtils.readFile(ovpnFile.getAbsolutePath()).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Server server = new Server("N/A", "N/A", "N/A", "N/A", "0", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", vpnConfig, 0, "N/A", 0, "N/A", 0.0, 0.0);
        openServerScreen(server, true, false);
    }

    /**
     * Relaunches the screen with its own intent, so onCreate and onResume run afresh and the list
     * shows the profile just imported.
     */
    private void restartActivity(DialogInterface dialogInterface, int i) {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void closeActivity(View v) {
        finish();
    }

    private void onImportFabClick(View v) {
        showNewProfileDialog();
    }

    private void onEmptyAddClick(View v) {
        showNewProfileDialog();
    }

    /**
     * Creates new profile directory in internal storage of device and
     * initiates file manager to pick up VPN config file to import.
     * @param profileName Use input for new profile
     * @param dialog Input dialog instance
     * @param v Clicked view
     */
    private void createProfileDirectory(EditText profileName, AlertDialog dialog, View v) {
        // An empty name is rejected here and one with a path separator below; any other text,
        // including spaces, is used as the directory name.
        if (!profileName.getText().toString().equalsIgnoreCase("")) {
            String newProfileName = profileName.getText().toString();
            // mkdir creates only vpn_files itself, which sits directly in the files directory, so
            // no parent directory has to be made.
            File dir = new File(getFilesDir(), "vpn_files");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // profile does not exist in filesystem
            File newProfile = new File(getFilesDir() + "/vpn_files", newProfileName);
            // A name with a path separator would reach outside vpn_files or into unmade folders.
            // An existing directory of the same name blocks the import, which keeps profile names
            // unique. The dialog stays open so another name can be tried.
            if (!newProfile.getParentFile().equals(dir)) {
                Toast.makeText(this, "Profile Name must not contain /.", Toast.LENGTH_SHORT).show();
            } else if (!newProfile.exists()) {
                // The name is saved before the picker starts because onActivityResult and
                // connectImportedProfile rebuild every path from it, and the picker's result
                // arrives only after this method has returned.
                newProfile.mkdir();
                // save new directory name
                preferences.setDirectoryName(newProfileName);
                // open file manager to import a file
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "Choose a file"), requestCode);
                // dismiss the dialog
                dialog.dismiss();
            } else {
                Toast.makeText(this, "Directory with provided profile already exists.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Profile Name is required.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showNewProfileDialog() {
        EditText profileName = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(20);
        lp.setMarginStart(20);
        profileName.setLayoutParams(lp);
        profileName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        profileName.setHint("Enter New Profile Name");
        profileName.setHintTextColor(getResources().getColor(R.color.hintColor));
        profileName.requestFocus();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Add New Profile");
        alert.setMessage("Profile name must be unique.");
        alert.setView(profileName);
        // The OK button gets no listener here and is wired after show below. A builder listener
        // would dismiss the dialog on every press, even for a rejected name, and getButton returns
        // the button only once the dialog is shown.
        alert.setPositiveButton("OK", null);
        alert.setNegativeButton("Cancel", null);
        AlertDialog dialog = alert.create();
        dialog.show();
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createProfileDirectory(profileName, dialog, v);
            }
        });
    }

    // Writes a default tunnel config file for the imported profile
    public void writeDefaultConfig(File profileDir, String profileName) {
        // Body of the default .conf: foreground client mode, a pid file in app storage, debug
        // level 7, and an [openvpn] section whose accept and connect values are left empty,
        // followed by commented example values.
        String info = "foreground = yes\n" +
                "client = yes\n" +
                "pid = "+ getFilesDir().getPath() +"/pid\n" +
                "debug = 7\n" +
                "[openvpn]\n" +
                "accept = \n" +
                "connect = \n\n" +
                "# \tExample:\n" +
                "# accept = 127.0.0.1:1234\n" +
                "# connect= 1.2.3.4:1234\n";
        try {
            // FileWriter truncates any existing file of this name, so writing again resets the
            // config. On IOException only the stack trace is printed and no toast is shown.
            File file = new File(profileDir + "/", profileName + ".conf");
            FileWriter writer = new FileWriter(file);
            writer.append(info);
            writer.flush();
            writer.close();
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openServerScreen(Server server, boolean fastConnection, boolean autoConnection) {
        // A null server starts nothing. The Server goes under its class's canonical name as the
        // extra key, next to the two connection flags.
        if (server != null) {
            Intent intent = new Intent(this, ServerActivity3.class);
            intent.putExtra(Server.class.getCanonicalName(), server);
            intent.putExtra("fastConnection", fastConnection);
            intent.putExtra("autoConnection", autoConnection);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is imported. A cancelled picker removes the new, empty profile
        // directory, so the name is free again.
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            // When the picker returns no URI, no input stream is opened, and the .ovpn below is
            // still created, empty.
            Uri uri = data.getData();
            InputStream in = null;
            OutputStream out = null;
            try {
                if (uri != null) {
                    in = getContentResolver().openInputStream(uri);
                }
                // The .conf is written before the copy starts, so it exists even when the copy
                // fails later.
                File profileDir = new File(getFilesDir() + "/vpn_files", preferences.getDirectoryName());
                // create a default OpenVPN config file to open connection in foreground
                writeDefaultConfig(profileDir, preferences.getDirectoryName());
                File ovpnFile = new File(profileDir + "/" + preferences.getDirectoryName() + ".ovpn");
                String fileName = ovpnFile.getName();
                out = new FileOutputStream(ovpnFile);
                // Copies in chunks of up to 1024 bytes, and each write takes only the bytes just
                // read. For example, a 2500-byte file is written as 1024, 1024 and 452 bytes, and
                // the next read returns -1.
                byte[] buffer = new byte[1024];
                int read;
                if (in != null) {
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Connect with " + fileName);
                alert.setMessage("Do you want to connect with imported profile?");
                // Yes connects with the file just saved, and No relaunches this screen to show the
                // new profile.
                alert.setPositiveButton("Yes", (dialog, which) -> connectImportedProfile(dialog, which));
                alert.setNegativeButton("No", ((dialog, which) -> restartActivity(dialog, which)));
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "The file could not be imported.", Toast.LENGTH_SHORT).show();
            } finally {
                // Each stream is closed in its own try, so a failing close of one still lets the
                // other close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == this.requestCode) {
            // File.delete removes only an empty directory. On a cancelled pick nothing has been
            // written into it yet, so the directory goes.
            new File(getFilesDir() + "/vpn_files", preferences.getDirectoryName()).delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imported);
        Toolbar toolbar = findViewById(R.id.tbImportedActivity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> closeActivity(v));
        preferences = PreferenceAdapter.getInstance(this);
        importFab = findViewById(R.id.fabImport);
        profileList = findViewById(R.id.rvImportedProfiles);
        emptyView = findViewById(R.id.linearLayout);
        // The empty view's button gets its listener in onResume, and only while no profiles exist.
        newProfileButton = findViewById(R.id.mbImportProfile);
        profileList.setLayoutManager(new LinearLayoutManager(this));
        importFab.setOnClickListener((v) -> onImportFabClick(v));
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<ProfileItem> profileItems = new ArrayList<>();
        File dir = new File(getFilesDir(), "vpn_files");
        if (dir.exists()) {
            // Ids are positions in listing order starting at 0, so a profile's id can change when
            // other directories are added or removed.
            int profileKey = 0;
            File[] files = dir.listFiles();
            for (File profile : files) {
                // An entry named exactly ".conf", in any letter case, is skipped and takes no id.
                if (profile.getName().equalsIgnoreCase(".conf")) {
                    continue;
                }
                ProfileItem profileItem = new ProfileItem();
                profileItem.setId(String.valueOf(profileKey));
                profileItem.setName(profile.getName());
                profileItems.add(profileItem);
                profileKey++;
            }
        }
        // With no profiles, the empty view and its add button replace the list and the FAB.
        // Otherwise a new ProfileAdapter is set on every resume.
        if (profileItems.size() == 0) {
            profileList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            importFab.setVisibility(View.GONE);
            newProfileButton.setOnClickListener((v) -> onEmptyAddClick(v));
        } else {
            profileList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            importFab.setVisibility(View.VISIBLE);
            ProfileAdapter profileAdapter = new ProfileAdapter(this, profileItems);
            profileList.setAdapter(profileAdapter);
        }
    }
}
