package co.elvenia.orionvpn.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.elvenia.orionvpn.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Edits the profile file vpn_files/<dir>/<dir>.ovpn under the app's files directory, where <dir>
 * is the "dir_name" extra of the hosting activity's intent.
 */
public class ProfileSettingsFragment extends Fragment {

    private String dirName;
    private EditText profileText;
    private Activity activity;
    private Context context;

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

        // Each line gets "\n" appended, so "\r\n" endings become "\n" and non-empty output always
        // ends with a newline. An empty stream gives "".
        while ((currentLine = br.readLine()) != null) {
            builder.append(currentLine).append("\n");
        }

        br.close();

        return builder.toString();
    }

    private void onSaveClick(View v){
        saveFile(dirName,profileText.getText().toString());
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

    public void saveFile(String dirName,String text){
        FileWriter fileWriter;
        try {
            File dir = new File(activity.getFilesDir(), "/vpn_files/"+ dirName +"/");
            File profileFile = new File(dir, dirName+".ovpn");
            // FileWriter truncates an existing file. The vpn_files/<dir> directory is not created
            // here; if it is absent, the IOException is only printed and no toast shows.
            fileWriter = new FileWriter(profileFile);
            fileWriter.append(text);
            fileWriter.flush();
            fileWriter.close();
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields are assigned only when both calls return non-null; otherwise they keep their
        // previous values.
        if (getActivity()!=null && getContext()!=null) {
            context = getContext();
            activity = getActivity();
        }
        profileText = view.findViewById(R.id.etProfileSettings);
        FloatingActionButton fabProfileSave = view.findViewById(R.id.fabProfileSave);

        // Loading and saving both derive the path from this value, so they address the same file.
        dirName = activity.getIntent().getStringExtra("dir_name");
        File profileFile = new File(activity.getFilesDir() + "/vpn_files/"+dirName+"/",dirName+".ovpn");
        try {
            // If the file is missing or unreadable, the error is printed and the editor stays
            // empty.
            profileText.setText(readFile(profileFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        fabProfileSave.setOnClickListener(this::onSaveClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @Override
    public void onPause() {
        // The current editor text is written to the profile file before delegating to super.onPause().
        saveFile(dirName,profileText.getText().toString());
        super.onPause();
    }
}
