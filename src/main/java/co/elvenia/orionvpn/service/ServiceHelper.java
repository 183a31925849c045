package co.elvenia.orionvpn.service;

import android.content.Context;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.preferences.PreferenceAdapter;
import co.elvenia.orionvpn.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Puts in place what StunnelIntentService runs: the stunnel executable and the config of the
 * current profile.
 */
public class ServiceHelper {

    static File executable(Context context) {
        return new File(context.getFilesDir(), "stunnel");
    }

    static File config(Context context) {
        return new File(context.getFilesDir(), "stunnel.conf");
    }

    /** Copies the executable that the stunnel_path setting names into the files directory. */
    public static void install(Context context) {
        File source = new File(BaseActivity.setting(context, "stunnel_path", R.string.stunnel_path));
        copy(source, executable(context));
        executable(context).setExecutable(true);
    }

    /** Copies vpn_files/<current profile>/<current profile>.conf to where the service reads it. */
    public static void configure(Context context) {
        String profile = PreferenceAdapter.getInstance(context).getCurrentDirectoryName();
        copy(new File(context.getFilesDir(), "vpn_files/" + profile + "/" + profile + ".conf"), config(context));
    }

    private static void copy(File source, File target) {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            AppLog.log("ServiceHelper", "could not copy " + source + ": " + e);
        }
    }
}
