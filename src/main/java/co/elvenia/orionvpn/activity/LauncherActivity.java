/*
 * Routes the app's launch. With a network it forwards to LoaderActivity the first time and to
 * DashboardActivity afterwards, then finishes; without one it shows an error dialog.
 */
package co.elvenia.orionvpn.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.util.ConnectivityUtils;

public class LauncherActivity extends Activity {

    /**
     * Static, so it lasts as long as the process: the loader shows once per process, not once per
     * launch.
     */
    private static boolean loaderShown = false;

    /**
     * Cancels the dialog and goes back, which closes this launcher.
     */
    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        dialog.cancel();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConnectivityUtils.isNetworkAvailable()) {
            Intent intent;
            if (loaderShown) {
                intent = new Intent(this, DashboardActivity.class);
            } else {
                loaderShown = true;
                intent = new Intent(this, LoaderActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.network_error));
            alert.setMessage(getString(R.string.network_error_message));
            alert.setNegativeButton(getString(R.string.ok), (dialog, which) -> onErrorDialogDismissed(dialog, which));
            alert.create().show();
        }
    }
}
