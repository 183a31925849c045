package co.elvenia.orionvpn.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import co.elvenia.orionvpn.preferences.PreferenceAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs stunnel on the config that ServiceHelper put in place, for as long as it runs.
 */
public class StunnelIntentService extends IntentService {

    /** Everything stunnel has printed since the last reset. */
    public static final MutableLiveData<String> logs = new MutableLiveData<>("");
    /** True once stunnel reports that it is up, false when it exits. */
    public static final MutableLiveData<Boolean> tunnelEvents = new MutableLiveData<>();

    private static final StringBuilder logText = new StringBuilder();
    private static Process process;

    public StunnelIntentService() {
        super("StunnelIntentService");
    }

    /** Stops a stunnel still running and clears the log and the stored state. */
    public static void reset(Context context) {
        synchronized (logText) {
            if (process != null) {
                process.destroy();
                process = null;
            }
            logText.setLength(0);
            logs.postValue("");
        }
        PreferenceAdapter.getInstance(context).setStunnelConnected(false);
    }

    public static void start(Context context) {
        context.startService(new Intent(context, StunnelIntentService.class));
    }

    private static void appendLog(String line) {
        synchronized (logText) {
            logText.append(line).append('\n');
            logs.postValue(logText.toString());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceAdapter preferences = PreferenceAdapter.getInstance(this);
        try {
            Process started = new ProcessBuilder(ServiceHelper.executable(this).getPath(), ServiceHelper.config(this).getPath())
                    .redirectErrorStream(true).start();
            synchronized (logText) {
                process = started;
            }
            try (BufferedReader output = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                for (String line; (line = output.readLine()) != null; ) {
                    appendLog(line);
                    if (line.contains("Configuration successful")) {
                        preferences.setStunnelConnected(true);
                        tunnelEvents.postValue(true);
                    }
                }
            }
            appendLog("stunnel exited with code " + started.waitFor());
        } catch (IOException | InterruptedException e) {
            appendLog("stunnel could not run: " + e.getMessage());
        }
        preferences.setStunnelConnected(false);
        tunnelEvents.postValue(false);
    }
}
