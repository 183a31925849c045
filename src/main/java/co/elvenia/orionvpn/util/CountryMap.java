package co.elvenia.orionvpn.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryMap {

    /**
     * Returns an HashMap with the countries code and name
     * @return A HashMap containing the countries name
     */
    public static Map<String, String> getCountryNames() {
        Map<String, String> countries = new HashMap<>();
        // Keys are two-letter codes. Names are in the default locale's language.
        String[] isoCountries = Locale.getISOCountries();
        for (String country : isoCountries) {
            Locale locale = new Locale("", country);
            String iso3Code = locale.getISO3Country();
            String iso2Code = locale.getCountry();
            String name = locale.getDisplayCountry();
            // Countries lacking a three-letter code or a display name are left out.
            if (!"".equals(iso3Code) && !"".equals(iso2Code) && !"".equals(name)) {
                countries.put(iso2Code, name);
            }
        }
        return countries;
    }
}
