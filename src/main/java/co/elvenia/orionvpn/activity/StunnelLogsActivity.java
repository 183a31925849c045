/*
 * Shows the log text published by StunnelIntentService and keeps it current.
 */
package co.elvenia.orionvpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.service.StunnelIntentService;

public class StunnelLogsActivity extends AppCompatActivity {

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stunnel_logs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> onBackClick(v));
        TextView tvLogs = findViewById(R.id.textView);
        // The observer is tied to this activity's lifecycle, so updates arrive only while it is
        // started. Each new value replaces the whole text.
        StunnelIntentService.logs.observe(this, tvLogs::setText);
    }
}
