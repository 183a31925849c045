/*
 * Lists imported VPN profiles in a RecyclerView, one row per ProfileItem in the list given to the
 * constructor, which the adapter keeps and shrinks when a profile is deleted. Each bound row wires
 * three actions. The delete button asks for confirmation, then removes the profile's folder under
 * the app files directory along with its row. The connect button reads the profile's .ovpn file,
 * wraps it in a Server and opens ServerActivity3. Tapping the row opens EditActivity for that
 * profile's folder.
 */
package co.elvenia.orionvpn.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.activity.EditActivity;
import co.elvenia.orionvpn.activity.ServerActivity3;
import co.elvenia.orionvpn.model.ProfileItem;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.util.FileUtils;

import com.github.nikartm.button.FitButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    private final List<ProfileItem> profiles;
    private final Context context;

    public ProfileAdapter(Context context, List<ProfileItem> profileItems) {
        this.context = context;
        this.profiles = profileItems;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imported_row_item, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // The divider separates a row from the one above it, so it is hidden on the first row and
        // shown on every other row.
        if (position != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        final ProfileItem item = profiles.get(position);
        String profileName = item.getName();

        holder.nameText.setText(profileName);

        final File dir = new File(context.getFilesDir(), "vpn_files/" + item.getName() + "/");
        int fileCount = 0;
        if (dir.isDirectory()) fileCount = dir.list().length;

        holder.deleteButton.setOnClickListener(view -> confirmDelete(item, position, view));
        holder.connectButton.setOnClickListener(view -> connectProfile(item, view));
        holder.rowView.setOnClickListener(view -> editProfile(item, view));
    }

    private void confirmDelete(ProfileItem item, int position, View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Alert!");
        dialog.setMessage("Do you want to delete the profile?");
        // Only YES removes anything; NO just closes the dialog and leaves files and list
        // untouched.
        dialog.setPositiveButton("YES", (d, which) -> deleteProfile(item, position, d, which));
        dialog.setNegativeButton("NO", (d, which) -> d.dismiss());
        dialog.create().show();
    }

    private void deleteProfile(ProfileItem item, int position, DialogInterface dialog, int which) {
        deleteProfileFiles(item.getName(), position);
    }

    private void connectProfile(ProfileItem item, View view) {
        // The config is expected at vpn_files/<name>/<name>.ovpn, so a profile named home is read
        // from vpn_files/home/home.ovpn under the app files directory.
        File ovpnFile = new File(context.getFilesDir(), "vpn_files/" + item.getName() + "/" + item.getName() + ".ovpn");

        String remote = "";
        String config = null;
        // If reading fails, the error is only printed and the flow goes on with remote empty and
        // config null, so the connection screen still opens.
        try {
            String fileContent = FileUtils.readFile(ovpnFile.getAbsolutePath());
            remote = parseRemoteHost(fileContent);
            // The whole file is passed on as Base64 of its UTF-8 bytes; Base64.DEFAULT also
            // inserts line breaks into the encoded text.
            config = android.util.Base64.encodeToString(fileContent.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records the chosen profile folder in preferences before the connection screen is
        // started.
        PreferenceAdapter.getInstance(context).setCurrentDirectoryName(item.getName());
        // Fields a profile cannot supply are filled with N/A or zero; only the remote host, the
        // profile name and the encoded config carry real data.
        Server server = new Server("N/A", remote, "N/A", "N/A", "0", item.getName(), "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", config, 0, "", 0, "N/A", 0.0, 0.0);
        startServer(server, true, false);
    }

    /**
     * Returns the second space-separated token of the first line that starts with "remote " and
     * contains no #; for "remote host1 1194" it returns host1, and with no such line it returns IP
     * not found.
     */
    private String parseRemoteHost(String config) {
        String[] lines = config.split("\n");
        for (String line : lines) {
            if (line.startsWith("remote ") && !line.contains("#")) {
                String[] parts = line.split(" ");
                return parts[1];
            }
        }
        return "IP not found";
    }

    private void editProfile(ProfileItem item, View view) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("dir_name", item.getName());
        context.startActivity(intent);
    }

    /**
     * Besides removing the row, rebinds every row from position onward so their captured positions
     * and divider visibility match the shifted list; for example, after deleting row 0 the new
     * first row hides its divider.
     */
    private void removeItem(int position) {
        profiles.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, profiles.size());
    }

    /**
     * Deletes each entry in the profile folder, then the folder itself; the row is removed from
     * the list only when the folder exists as a directory.
     */
    public void deleteProfileFiles(String dirName, int position) {
        File dir = new File(context.getFilesDir() + "/vpn_files/" + dirName + "/");
        if (dir.isDirectory()) {
            String[] files = dir.list();
            for (String f : files) {
                new File(dir, f).delete();
            }
            dir.delete();
            removeItem(position);
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * A null server is ignored. The Server travels as an extra keyed by its canonical class name,
     * alongside the two flags and from set to adapter.
     */
    public void startServer(Server server, boolean fastConnection, boolean autoConnection) {
        if (server != null) {
            Intent intent = new Intent(this.context, ServerActivity3.class);
            intent.putExtra(Server.class.getCanonicalName(), server);
            intent.putExtra("fastConnection", fastConnection);
            intent.putExtra("autoConnection", autoConnection);
            intent.putExtra("from", "adapter");
            this.context.startActivity(intent);
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    static class ProfileViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final View divider;
        final View rowView;
        final FitButton deleteButton;
        final FitButton connectButton;

        ProfileViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameText = itemView.findViewById(R.id.tvProfileName);
            divider = itemView.findViewById(R.id.divider);
            connectButton = itemView.findViewById(R.id.fbConnect);
            deleteButton = itemView.findViewById(R.id.fbDelete);
        }
    }
}
