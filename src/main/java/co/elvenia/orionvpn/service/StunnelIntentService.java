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

    /** Appends a line of the given run; false, appending nothing, once reset() has ended that run. */
    private static boolean appendLog(Process run, String line) {
        synchronized (logText) {
            if (run != process) {
                return false;
            }
            logText.append(line).append('\n');
            logs.postValue(logText.toString());
            return true;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceAdapter preferences = PreferenceAdapter.getInstance(this);
        Process started = null;
        String end;
        try {
            started = new ProcessBuilder(ServiceHelper.executable(this).getPath(), ServiceHelper.config(this).getPath())
                    .redirectErrorStream(true).start();
            synchronized (logText) {
                process = started;
            }
            try (BufferedReader output = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    if (!appendLog(started, line)) {
                        return;
                    }
                    if (line.contains("Configuration successful")) {
                        preferences.setStunnelConnected(true);
                        tunnelEvents.postValue(true);
                    }
                }
            }
            end = "stunnel exited with code " + started.waitFor();
        } catch (IOException | InterruptedException e) {
            end = "stunnel could not run: " + e.getMessage();
        }
        // A run that reset() ended posts nothing: the log and the state belong to the attempt after it.
        synchronized (logText) {
            if (!appendLog(started, end)) {
                return;
            }
            process = null;
        }
        preferences.setStunnelConnected(false);
        tunnelEvents.postValue(false);
    }
}
