package co.elvenia.orionvpn;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.database.ServerRepository;

public class App extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BaseActivity.dbHelper = new ServerRepository(this);
        // The defaults of the settings screen are what ConnectDelay reads before it is opened.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }
}
