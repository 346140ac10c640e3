/*
 * Checks how StreamTemplate parses a reply holding a wap2app template and an app list, and how
 * AppIdStore compares app ids. Each part is all or nothing: an empty list or any bad entry leaves
 * that part null rather than partly filled. Input that is not a JSON object gives no template at
 * all.
 */
package io.dcloud.appstream.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.dcloud.appstream.identity.AppIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamTemplateTest {

    @Test
    public void readsTheWap2appTemplateAndTheApps() {
        // The second app has only an id, so its url stays null while the list still counts it.
        StreamTemplate template = StreamTemplate.fromJson("{\"wap2app_template\":{\"ret\":0,\"wap2app_url\":\"http://t/w.wgt\"},"
                + "\"apps\":[{\"appid\":\"A1\",\"ret\":1,\"type\":\"wap2app\",\"url\":\"http://t/a1.wgt\",\"sitemap\":\"{}\",\"up_mode\":2},{\"appid\":\"A2\"}]}");
        assertEquals(0, template.getWapTemplate().getRet());
        assertEquals("http://t/w.wgt", template.getWapTemplate().getUrl());
        assertEquals(2, template.getApps().size());
        StreamTemplate.AppInfo first = template.getApps().get(0);
        assertEquals("A1", first.getAppId());
        assertEquals(1, first.getRet());
        assertEquals("wap2app", first.getType());
        assertEquals("http://t/a1.wgt", first.getUrl());
        assertEquals("{}", first.getSiteMap());
        // up_mode has no getter, but toString still includes it with its value 2.
        assertTrue(first.toString().contains("\"up_mode\":2"));
        assertNull(template.getApps().get(1).getUrl());
    }

    @Test
    public void missingOrBadPartsAreLeftNull() {
        assertNull(StreamTemplate.fromJson(""));
        assertNull(StreamTemplate.fromJson("[1]"));
        // The cast picks the JSONObject overload, and null input gives a null template.
        assertNull(StreamTemplate.fromJson((org.json.JSONObject) null));

        StreamTemplate noApps = StreamTemplate.fromJson("{\"apps\":[]}");
        assertNull(noApps.getApps());
        assertNull(noApps.getWapTemplate());

        // A ret that is not a number and an entry that is not an object leave both parts null, yet
        // the parse still returns an object.
        StreamTemplate badApp = StreamTemplate.fromJson("{\"wap2app_template\":{\"ret\":\"x\"},\"apps\":[{\"appid\":\"A1\"},3]}");
        assertNull(badApp.getApps());
        assertNull(badApp.getWapTemplate());
    }

    @Test
    public void appIdsMatchWithoutCaseAndEmptyNeverMatches() {
        // AppIdStore is a shared single instance, so setAppId changes it for every later caller.
        // Matching ignores case but needs the whole id, and an empty or null id never matches.
        AppIdStore store = AppIdStore.getInstance();
        store.setAppId("H5Shop");
        assertTrue(store.matchesAppId("h5shop"));
        assertFalse(store.matchesAppId("h5shop2"));
        assertFalse(store.matchesAppId(""));
        store.setAppId(null);
        assertFalse(store.matchesAppId(null));
    }
}
