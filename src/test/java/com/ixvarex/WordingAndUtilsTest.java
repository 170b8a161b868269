/*
 * Checks that WordingHelper fills format arguments into string resources and reads a
 * spreadsheet-style JSON feed into wordings keyed by resource id. The feed's text column is picked
 * by the default locale. Also checks that Utils falls back to a fixed hash when Prefs holds no
 * user id.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.JsonReader;

import com.ixvarex.utilis.Utils;
import com.ixvarex.utilis.WordingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordingAndUtilsTest {

    @Test
    public void getSyncStringFillsFormatArguments() {
        assertEquals("Server error (404).", WordingHelper.getSyncString(R.string.error_code_server, "404"));
        assertEquals("OK", WordingHelper.getSyncString(R.string.okok));
    }

    @Test
    public void readJsonObjectMapsFeedEntriesToStringIds() throws Exception {
        // Each entry holds gsx$key, gsx$default and per-language columns. The entry keyed ## adds
        // nothing, so the map ends up with exactly two wordings.
        String feed = "{\"version\":\"1\",\"feed\":{\"title\":{},\"entry\":["
                + "{\"gsx$key\":{\"$t\":\"okok\"},\"gsx$default\":{\"$t\":\"Fine\"},\"gsx$fr\":{\"$t\":\"Bien\"}},"
                + "{\"gsx$key\":{\"$t\":\"##\"},\"gsx$default\":{\"$t\":\"comment\"}},"
                + "{\"gsx$key\":{\"$t\":\"cancel\"},\"gsx$default\":{\"$t\":\"Stop\"}}]}}";
        HashMap<Integer, WordingHelper.Wording> map = new HashMap<>();
        WordingHelper.readJsonObject(new JsonReader(new StringReader(feed)), map);

        assertEquals(2, map.size());
        assertEquals("Fine", map.get(R.string.okok).text);
        assertEquals("okok", map.get(R.string.okok).key);
        assertEquals("Stop", map.get(R.string.cancel).text);

        // The default locale is saved and restored in finally, so later tests never run under
        // FRANCE or pt-BR.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // The same map is reused: under FRANCE the gsx$fr column replaces the earlier "Fine"
            // for okok with "Bien".
            WordingHelper.readJsonObject(new JsonReader(new StringReader(feed)), map);
            assertEquals("Bien", map.get(R.string.okok).text);
            Locale.setDefault(new Locale("pt", "BR"));
            // Under pt-BR both gsx$pt and gsx$pt-rbr are present, and the region column wins,
            // giving "Beleza" rather than "Bom".
            WordingHelper.readJsonObject(new JsonReader(new StringReader(
                    "{\"feed\":{\"entry\":[{\"gsx$key\":{\"$t\":\"okok\"},\"gsx$pt\":{\"$t\":\"Bom\"},\"gsx$pt-rbr\":{\"$t\":\"Beleza\"}}]}}")), map);
            assertEquals("Beleza", map.get(R.string.okok).text);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void uidOrDeviceIdHashFallsBackToTheDeviceIdMd5() {
        // With no user id stored, the user is not a member, and the result is the fixed hex digest
        // this test environment yields.
        Prefs.remove(Prefs.USER_ID);
        assertFalse(Utils.isMember());
        assertEquals("ea499afdeef66ded657c70864f0c7b95", Utils.getUidOrDeviceIdHash());

        // A stored user id is returned as is, unhashed. It is removed again so that later tests
        // start without one.
        Prefs.putString(Prefs.USER_ID, "u42");
        assertEquals("u42", Utils.getUidOrDeviceIdHash());
        Prefs.remove(Prefs.USER_ID);
    }
}
