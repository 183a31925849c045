/* Stand-in for the MoPub SDK (an ad service, not served here): it never has an ad to show. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /** The binder's layout, or an empty view where it has none. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (convertView != null) {
            return convertView;
        }
        return viewBinder.layoutId == 0 ? new View(context) : LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }
}
