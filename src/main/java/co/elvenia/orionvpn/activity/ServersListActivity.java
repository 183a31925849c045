/*
 * Lists the servers of one country and opens ServerActivity3 for the one tapped. The country comes
 * from the "country" extra and the heading from "country_name". The list is queried again through
 * dbHelper from BaseActivity on every resume.
 */
package co.elvenia.orionvpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.adapter.ServerAdapter;
import co.elvenia.orionvpn.model.Server;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;

public class ServersListActivity extends BaseActivity {

    private ListView serverListView;
    private ServerAdapter serverAdapter;

    private void loadServersForCountry() {
        String country = getIntent().getStringExtra("country");
        // The same list backs both the adapter and the click handler, so a tapped position maps to
        // the server shown there.
        final List<Server> servers = dbHelper.getServersByCountry(country);
        serverAdapter = new ServerAdapter(this, servers);
        serverListView.setAdapter(serverAdapter);
        serverListView.setOnItemClickListener((parent, view, position, id) -> onServerClicked(servers, parent, view, position, id));
        onServersLoaded(servers);
    }

    private void onServerClicked(List<Server> servers, AdapterView<?> parent, View view, int position, long id) {
        Server server = servers.get(position);
        Intent intent = new Intent(ServersListActivity.this, ServerActivity3.class);
        intent.putExtra(Server.class.getCanonicalName(), server);
        // "from" marks the caller as the server list.
        intent.putExtra("from", "serverList");
        startActivity(intent);
    }

    @Override
    protected void onRefreshAdapter() {
        serverAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers_list);
        if (!VpnStatus.isVPNActive()) {
            // When no VPN is active, the inherited connectedServer is cleared.
            connectedServer = null;
        }
        TextView textView = findViewById(R.id.tvCountryName);
        serverListView = findViewById(R.id.list);
        if (getIntent() != null) {
            textView.setText("Servers available in " + getIntent().getStringExtra("country_name"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        loadServersForCountry();
    }
}
