package co.elvenia.orionvpn.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.adapter.SettingsPagerAdapter;
import co.elvenia.orionvpn.fragments.ProfileSettingsFragment;
import co.elvenia.orionvpn.fragments.SecuritySettingsFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * Edits the profile named by the "dir_name" extra: its OpenVPN config and its tunnel config.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("dir_name"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        SettingsPagerAdapter adapter = new SettingsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProfileSettingsFragment(), getString(R.string.tab_profile));
        adapter.addFragment(new SecuritySettingsFragment(), getString(R.string.tab_security));
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
