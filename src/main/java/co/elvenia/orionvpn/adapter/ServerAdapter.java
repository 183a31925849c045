/*
 * Fills a list widget with one row per Server, showing the country flag, a signal icon derived
 * from the server's quality, host name, IP and city. Drawables are found by name at runtime rather
 * than by resource id. Rows are tinted to mark the server held in BaseActivity.connectedServer and
 * servers of type 1.
 */
package co.elvenia.orionvpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.CountryFlags;
import co.elvenia.orionvpn.util.CountryMap;

import java.util.List;

public class ServerAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    private List<Server> servers;

    public ServerAdapter(Context context, List<Server> serverList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.servers = serverList;
        CountryMap.getCountryNames();
    }

    public Server getItem(int position) {
        return this.servers.get(position);
    }

    public int getCount() {
        return this.servers.size();
    }

    /**
     * Ids are just list positions, so an id follows the position rather than the server when the
     * list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = this.inflater.inflate(R.layout.layout_server_record_row, parent, false);
        ImageView flagImage = row.findViewById(R.id.imageFlag);
        ImageView signalImage = row.findViewById(R.id.imageConnect);
        TextView hostNameText = row.findViewById(R.id.textHostName);
        TextView ipText = row.findViewById(R.id.textIP);
        TextView cityText = row.findViewById(R.id.textCity);
        Server item = getItem(position);
        // Flag drawables are named by the lowercase country code, but do is a Java keyword and not
        // a valid resource name, so that country's drawable is named dom.
        String flagName = item.getCountryShort().toLowerCase();
        if (flagName.equals("do")) {
            flagName = "dom";
        }
        // getIdentifier returns 0 when no drawable has that name.
        flagImage.setImageResource(this.context.getResources().getIdentifier(flagName, "drawable", this.context.getPackageName()));
        // CountryFlags turns the quality value into a drawable name, which is then resolved the
        // same way as the flag.
        signalImage.setImageResource(this.context.getResources().getIdentifier(CountryFlags.getDrawableName(item.getQuality()), "drawable", this.context.getPackageName()));

        hostNameText.setText(item.getHostName());
        ipText.setText(item.getIp());
        cityText.setText(item.getCity());
        // handle active server
        if (BaseActivity.connectedServer != null && BaseActivity.connectedServer.getHostName().equals(item.getHostName()))
            row.setBackgroundColor(ContextCompat.getColor(this.context, R.color.activeServer));
        // handle additional server
        if (item.getType() == 1)
            row.setBackgroundColor(ContextCompat.getColor(this.context, R.color.additionalServer));
        // When a row is both the active server and of type 1, the type 1 colour is applied last
        // and is the one shown.
        return row;
    }
}
