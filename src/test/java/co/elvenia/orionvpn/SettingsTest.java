/*
 * Covers the settings screen: the country preference list it builds from stored servers, and the
 * links that open the page screen with a title and URL. open builds the preferences activity and
 * returns the fragment in the preferenceContent container. follow fires a link's click listener
 * and takes the PrivacyTermsActivity it starts. The last test feeds a load error straight into the
 * page's WebViewClient and checks that the bundled error page is loaded.
 */
package co.elvenia.orionvpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import co.elvenia.orionvpn.activity.BaseActivity;
import co.elvenia.orionvpn.activity.MyPreferencesActivity;
import co.elvenia.orionvpn.activity.PrivacyTermsActivity;
import co.elvenia.orionvpn.util.CountryMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /**
     * The fragment is read only after the pause, once the preferences are in place.
     */
    private static PreferenceFragmentCompat open() throws InterruptedException {
        MyPreferencesActivity screen = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.preferenceContent);
    }

    @Test
    public void theCountryListHoldsTheStoredServersCountriesAndWithoutServersTheCategoryIsGone() throws Exception {
        // With no servers stored yet, the country category is absent altogether.
        assertNull(open().findPreference("countryPriorityCategory"));

        // One country that CountryMap can map, "KR", and one code, "XX", that the expected values
        // treat as unmapped.
        BaseActivity.dbHelper.replaceServers(Arrays.asList(
                TestSupport.server("a", "10.9.0.1", "Korea Republic of", "KR", "5", 2, ""),
                TestSupport.server("b", "10.9.0.2", "Atlantis", "XX", "9", 2, "")));
        ListPreference countries = open().findPreference("selectedCountry");
        // Entries keep the stored country names in storage order.
        assertArrayEquals(new CharSequence[]{"Korea Republic of", "Atlantis"}, countries.getEntries());
        // Values map "KR" through CountryMap, while the unmapped server keeps its stored name
        // "Atlantis".
        assertArrayEquals(new CharSequence[]{CountryMap.getCountryNames().get("KR"), "Atlantis"}, countries.getEntryValues());
    }

    private static PrivacyTermsActivity follow(PreferenceFragmentCompat settings, String key) {
        Preference link = settings.findPreference(key);
        // Calls the click listener directly, without going through a preference view.
        link.getOnPreferenceClickListener().onPreferenceClick(link);
        return TestSupport.startNext(settings.getActivity(), PrivacyTermsActivity.class);
    }

    @Test
    public void eachLinkOpensThePageScreenWithItsTitleAndUrl() throws Exception {
        PreferenceFragmentCompat settings = open();
        PrivacyTermsActivity privacy = follow(settings, "privacyPolicy");
        assertEquals("Privacy Policy", ((Toolbar) privacy.findViewById(R.id.termsToolbar)).getTitle().toString());
        // The page loads exactly the URL it received in its "URL" extra.
        assertEquals(privacy.getIntent().getStringExtra("URL"), shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        PrivacyTermsActivity terms = follow(settings, "terms");
        assertEquals("Terms & Conditions", ((Toolbar) terms.findViewById(R.id.termsToolbar)).getTitle().toString());
        assertEquals(terms.getIntent().getStringExtra("URL"), shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheBundledErrorPage() throws Exception {
        // A loopback URL on port 9; the load never has to succeed, since the error is delivered by
        // hand below.
        Intent intent = new Intent().putExtra("from", "terms").putExtra("URL", "http://127.0.0.1:9/terms");
        PrivacyTermsActivity page = Robolectric.buildActivity(PrivacyTermsActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The page must react to that error by loading its
        // bundled asset.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://127.0.0.1:9/terms");
        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());
    }
}
