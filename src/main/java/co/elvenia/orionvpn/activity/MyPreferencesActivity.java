/*
 * Shows the settings screen by placing PreferencesFragment in the activity's container. The
 * fragment loads the preferences XML and fills the country priority list from the stored servers,
 * or drops that category when there are none. It also wires the privacy and terms entries to open
 * PrivacyTermsActivity.
 */
package co.elvenia.orionvpn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import co.elvenia.orionvpn.R;
import co.elvenia.orionvpn.database.ServerRepository;
import co.elvenia.orionvpn.model.Server;
import co.elvenia.orionvpn.util.ConnectDelay;
import co.elvenia.orionvpn.util.CountryMap;

import java.util.List;

public class MyPreferencesActivity extends AppCompatActivity {

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = findViewById(R.id.preferenceToolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationOnClickListener((v) -> onBackClick(v));
        // add preferences fragment into its container
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.preferenceContent, new PreferencesFragment());
        transaction.commit();
    }

    /**
     * Load preferences from XML file
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            // One entry per server, in repository order. The label is the server's long country
            // name, and the stored value is the CountryMap name for its short code. When the map
            // has no name for that code, the value falls back to the long name and so equals the
            // label.
            List<Server> serverList = new ServerRepository(getContext()).getServers();
            CharSequence[] entries = new CharSequence[serverList.size()];
            CharSequence[] entryValues = new CharSequence[serverList.size()];
            for (int i = 0; i < serverList.size(); i++) {
                entries[i] = serverList.get(i).getCountryLong();
                entryValues[i] = CountryMap.getCountryNames().get(serverList.get(i).getCountryShort()) != null ? CountryMap.getCountryNames().get(serverList.get(i).getCountryShort()) : serverList.get(i).getCountryLong();
            }

            ListPreference listPreference = findPreference("selectedCountry");
            if (entryValues.length == 0) {
                // No servers found for the country priority setting,
                // so remove its preference category.
                PreferenceCategory preferenceCategory = findPreference("countryPriorityCategory");
                if (preferenceCategory != null) {
                    getPreferenceScreen().removePreference(preferenceCategory);
                }
            } else if (listPreference != null) {
                listPreference.setEntryValues(entryValues);
                listPreference.setEntries(entries);
                // When ConnectDelay reports no selected country, the first entry becomes the
                // value.
                if (ConnectDelay.getSelectedCountry() == null) {
                    listPreference.setValueIndex(0);
                }
            }

            // Both links open the same activity, and the "from" tag decides its title.
            Preference privacyPolicyPref = findPreference("privacyPolicy");
            if (privacyPolicyPref != null) {
                privacyPolicyPref.setOnPreferenceClickListener((pref) -> openPrivacyPolicy(pref));
            }

            Preference termsPref = findPreference("terms");
            if (termsPref != null) {
                termsPref.setOnPreferenceClickListener((pref) -> openTermsConditions(pref));
            }
        }

        /**
         * Returning true tells the preference framework the click was handled.
         */
        private boolean openPrivacyPolicy(Preference preference) {
            openPrivacyTermsPage(getActivity(), "https://www.vpnprovider.example/privacy-policy/", "privacy");
            return true;
        }

        private boolean openTermsConditions(Preference preference) {
            openPrivacyTermsPage(getActivity(), "https://www.vpnprovider.example/terms-conditions/", "terms");
            return true;
        }

        /**
         * Passes the page as the "URL" extra and the tag as "from", the two extras
         * PrivacyTermsActivity reads.
         */
        private void openPrivacyTermsPage(Activity activity, String url, String from) {
            Intent intent = new Intent(activity, PrivacyTermsActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("URL", url);
            startActivity(intent);
        }

    }
}
