package co.elvenia.orionvpn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the server list, stores it and opens the dashboard.
 */
public class LoaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new Thread(this::loadServers).start();
    }

    private void loadServers() {
        String error = null;
        try {
            String csv = BaseActivity.download(BaseActivity.setting(this, "server_list_url", R.string.server_list_url));
            BaseActivity.dbHelper.replaceServers(parseServers(csv));
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        String failure = error;
        runOnUiThread(() -> onServersStored(failure));
    }

    private void onServersStored(String error) {
        // A failed download still opens the dashboard, with the servers stored before.
        if (error != null) {
            Toast.makeText(this, getString(R.string.loading_failed, error), Toast.LENGTH_LONG).show();
        }
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * The rows of a VPN-Gate-style CSV: HostName, IP, Score, Ping, Speed, CountryLong,
     * CountryShort, NumVpnSessions, Uptime, TotalUsers, TotalTraffic, LogType, Operator, Message,
     * OpenVPN_ConfigData_Base64. Lines starting with * or # are headers; a row that does not parse
     * is skipped.
     */
    static List<Server> parseServers(String csv) {
        List<Server> servers = new ArrayList<>();
        for (String line : csv.split("\r?\n")) {
            String[] columns = line.split(",", -1);
            if (line.startsWith("*") || line.startsWith("#") || columns.length < 15) {
                continue;
            }
            long speed;
            try {
                speed = Long.parseLong(columns[4]);
            } catch (NumberFormatException e) {
                continue;
            }
            int quality = speed >= 10_000_000 ? 3 : speed >= 1_000_000 ? 2 : 1;
            servers.add(new Server(columns[0], columns[1], columns[2], columns[3], columns[4], columns[5], columns[6],
                    columns[7], columns[8], columns[9], columns[10], columns[11], columns[12], columns[13], columns[14],
                    quality, null, 0, null, 0, 0));
        }
        return servers;
    }
}
