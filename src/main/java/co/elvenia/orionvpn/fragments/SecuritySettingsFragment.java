/*
 * Lets the user edit a per-profile .conf file whose accept and connect directives control a
 * security switch. The editor text is written back to the file on each edit, on the save button
 * and after the address dialog fills a directive. The switch and the file are kept in step through
 * hasDirective: the text watcher turns the switch off when a directive lacks a value, and turning
 * it on opens a dialog for the first missing one. The switch state is kept in PreferenceAdapter,
 * and onViewCreated fixes the order in which the saved state, the listener and the file text are
 * applied.
 */
package co.elvenia.orionvpn.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SecuritySettingsFragment extends Fragment {

    /**
     * Points at filesDir/vpn_files/<dirName>/<dirName>.conf; set in onViewCreated and read by the
     * toggle and text handlers.
     */
    private File configFile;
    private Activity activity;
    private Context context;
    private String dirName;

    /**
     * Searches for a specified parameter in the configuration contents
     *
     * @param file
     *         contents of the config file to be parsed.
     * @param key
     *         the parameter to be searched for.
     *
     * @return true if the first line containing the parameter has a value, and false if not.
     */
    private boolean hasDirective(String file, String key) {
        String[] lines = file.split("\n");
        for (String line : lines) {
            if (line.contains(key)){
                return line.split(" ").length == 3;
            }
        }
        // A key absent from every line counts as having no value.
        return false;
    }

    /**
     * Reads the data from an input stream and returns it as a string.
     *
     * @param stream
     *         {@link InputStream} to read.
     *
     * @return String of stream contents.
     *
     * @throws IOException
     *         if the stream contents could not be read.
     */
    public static String readStream(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String currentLine;

        while ((currentLine = br.readLine()) != null) {
            // readLine strips line endings, so each line, including the last, is re-terminated
            // with "\n"; empty input gives "".
            builder.append(currentLine).append("\n");
        }

        br.close();

        return builder.toString();
    }

    private void onSecureToggle(SwitchMaterial switchSecure, EditText etSecuritySettings, CompoundButton compoundButton, boolean isChecked) {
        try {
            // Only turning the switch on asks for a missing value, and accept is checked before
            // connect, so one toggle shows at most one dialog.
            if (isChecked && !hasDirective(readFile(configFile.getAbsolutePath()), "accept = ")) {
                // Calling setChecked here re-enters this listener with isChecked false, which
                // records false in the preference before the dialog opens.
                switchSecure.setChecked(false);
                showInputDialog(etSecuritySettings, "Accept Details","Please provide the IP and Port for accept parameter.","accept = ");
            } else {
                if(isChecked && !hasDirective(readFile(configFile.getAbsolutePath()), "connect = ")){
                    switchSecure.setChecked(false);
                    showInputDialog(etSecuritySettings, "Connect Details","Please provide the IP and Port for connect parameter.","connect = ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The preference records what the switch shows, which is off when a directive lacks a value.
        PreferenceAdapter preferenceAdapter = PreferenceAdapter.getInstance(activity);
        // Reads the switch after any reset above, so a toggle stopped for a missing value stores
        // false.
        if (switchSecure.isChecked()) {
            preferenceAdapter.setSecurityCheck(true);
        } else {
            preferenceAdapter.setSecurityCheck(false);
        }
    }

    private void onSaveClick(EditText etSecuritySettings, View v) {
        saveFile(dirName, etSecuritySettings.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity()!=null && getContext()!=null) {
            context = getContext();
            activity = getActivity();
        }
        EditText etSecuritySettings = view.findViewById(R.id.etSecuritySettings);
        FloatingActionButton fabSecuritySave = view.findViewById(R.id.fabSecuritySave);
        SwitchMaterial switchSecure = view.findViewById(R.id.switchSecureSettings);

        // Both the path built here and saveFile's path come from the "dir_name" intent extra, so
        // they name the same file.
        dirName = activity.getIntent().getStringExtra("dir_name");
        configFile = new File(activity.getFilesDir() + "/vpn_files/" + dirName + "/", dirName + ".conf");

        etSecuritySettings.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saving before checking means hasDirective sees the text just typed, not the
                // older file contents.
                saveFile(dirName, etSecuritySettings.getText().toString());
                try {
                    boolean hasAccept = hasDirective(readFile(configFile.getAbsolutePath()), "accept = ");
                    if (hasAccept) {
                        boolean hasConnect = hasDirective(readFile(configFile.getAbsolutePath()), "connect = ");
                        if (hasConnect) {
                            return;
                        }
                    }
                    // Reached when either directive has no value; the watcher only ever turns the
                    // switch off, never on.
                    switchSecure.setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Restored before the listener is attached, so this call does not run onSecureToggle or
        // open a dialog.
        switchSecure.setChecked(PreferenceAdapter.getInstance(activity).isSecurityCheck());
        switchSecure.setOnCheckedChangeListener((compoundButton, isChecked) -> onSecureToggle(switchSecure, etSecuritySettings, compoundButton, isChecked));

        try {
            // The watcher is already attached, so loading the text also writes it back to the file
            // and may switch off the restored switch. That change then runs onSecureToggle with
            // false and stores false.
            etSecuritySettings.setText(readFile(configFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        fabSecuritySave.setOnClickListener(v -> onSaveClick(etSecuritySettings, v));
    }

    /**
     * Reads a file from file storage and returns it as a string.
     *
     * @param fileName
     *         The name of the file to be read.
     *
     * @return String of file contents.
     *
     * @throws IOException
     *         if the file could not be read.
     */
    public String readFile(String fileName) throws IOException {
        File file = new File(fileName);
        FileInputStream stream = new FileInputStream(file);
        String contents = readStream(stream);
        stream.close();

        return contents;
    }

    public void saveFile(String dirName, String text) {
        FileWriter fileWriter;
        try {
            File dir = new File(activity.getFilesDir(), "/vpn_files/" + dirName + "/");
            // FileWriter without append mode replaces the whole file with the editor text. On
            // IOException nothing is shown beyond the stack trace, and the "Saved" toast appears
            // only after a successful close.
            File file = new File(dir, dirName + ".conf");
            fileWriter = new FileWriter(file);
            fileWriter.append(text);
            fileWriter.flush();
            fileWriter.close();
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showInputDialog(EditText etSecuritySettings,String title,String message,String directive) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_dialog,null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so only the two buttons close the dialog; only the positive one changes
        // the text.
        dialog.setCancelable(false);
        TextInputEditText ipAddressInput = dialogView.findViewById(R.id.tieIpAddress);
        TextInputEditText portInput = dialogView.findViewById(R.id.tiePort);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                (d, which) -> onAddressConfirmed(ipAddressInput, portInput, etSecuritySettings,directive,d,which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                (d, which) -> d.dismiss());
        dialog.setView(dialogView);
        dialog.show();
    }

    private void onAddressConfirmed(TextInputEditText ipAddressInput, TextInputEditText portInput, EditText etSecuritySettings,String directive,DialogInterface dialog,int which) {
        String ipAddress = ipAddressInput.getText().toString().trim();
        String port = portInput.getText().toString().trim();
        String text = etSecuritySettings.getText().toString();
        StringBuilder stringBuilder = new StringBuilder();
        String[] lines = text.split("\n");
        for (String line : lines) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(line);
            if (line.contains(directive) && !line.contains("#") && !ipAddress.isEmpty() && !port.isEmpty()) {
                stringBuilder.append(ipAddress + ":" + port);
            }
        }
        // Lines are rejoined with "\n" and no trailing newline. setText fires the text watcher,
        // which saves the file and rechecks both directives before the explicit save below.
        etSecuritySettings.setText(stringBuilder.toString());
        saveFile(dirName, etSecuritySettings.getText().toString());
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_settings, container, false);
    }
}
