package co.elvenia.orionvpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.model.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists each country that has stored servers once; a tap lists that country's servers. Its button
 * connects at once to the fastest server, and on to the next one when that one does not come up.
 */
public class DashboardActivity extends BaseActivity {

    private ListView countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        countryList = findViewById(R.id.list);
        findViewById(R.id.btnFastConnect).setOnClickListener(view -> openServer(getFastServer(), true, true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        // Keyed by the shown name, so the list is in name order; the value is the list's own name.
        Map<String, String> countries = new TreeMap<>();
        for (Server server : dbHelper.getServers()) {
            countries.put(countryName(server), server.getCountryLong());
        }
        List<String> names = new ArrayList<>(countries.keySet());
        countryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        countryList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ServersListActivity.class);
            intent.putExtra("country", countries.get(names.get(position)));
            intent.putExtra("country_name", names.get(position));
            startActivity(intent);
        });
    }

    @Override
    protected boolean showsHomeButton() {
        return false;
    }
}
