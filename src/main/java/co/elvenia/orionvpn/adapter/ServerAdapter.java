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

    public ServerAdapter(Context context2, List<Server> serverList) {
        this.inflater = LayoutInflater.from(context2);
        this.context = context2;
        this.servers = serverList;
        CountryMap.getCountryNames();
    }

    public Server getItem(int i) {
        return this.servers.get(i);
    }

    public int getCount() {
        return this.servers.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * A new row is inflated on every call, so the backgrounds set below never carry over from
     * another server. The additional-server colour is applied last, so it wins over the
     * active-server colour when both apply.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(R.layout.layout_server_record_row, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.imageFlag);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.imageConnect);
        TextView textView = (TextView) inflate.findViewById(R.id.textHostName);
        TextView textView2 = (TextView) inflate.findViewById(R.id.textIP);
        TextView textView3 = (TextView) inflate.findViewById(R.id.textCity);
        Server item = getItem(i);
        String lowerCase = item.getCountryShort().toLowerCase();
        // "do" is a Java keyword and cannot be a resource name, so that code's flag drawable is
        // named "dom".
        if (lowerCase.equals("do")) {
            lowerCase = "dom";
        }
        // getIdentifier returns 0 when no drawable has that name.
        imageView.setImageResource(this.context.getResources().getIdentifier(lowerCase, "drawable", this.context.getPackageName()));
        imageView2.setImageResource(this.context.getResources().getIdentifier(CountryFlags.getDrawableName(item.getQuality()), "drawable", this.context.getPackageName()));

        textView.setText(item.getHostName());
        textView2.setText(item.getIp());
        textView3.setText(item.getCity());
        // handle active server
        if (BaseActivity.connectedServer != null && BaseActivity.connectedServer.getHostName().equals(item.getHostName()))
            inflate.setBackgroundColor(ContextCompat.getColor(this.context, R.color.activeServer));
        // handle additional server
        if (item.getType() == 1)
            inflate.setBackgroundColor(ContextCompat.getColor(this.context, R.color.additionalServer));
        return inflate;
    }
}
