/*
 * Checks ShareManager, built on a fresh StreamAppManager, through its share sheet and the system
 * share. showSheet opens the sheet for an app id and a name and returns its content view. That
 * view's first child holds, in order, a title, the single more option and a cancel item. Choosing
 * more, or sharing directly with type MORE, starts a chooser that wraps an ACTION_SEND Intent, and
 * sharedIntent unwraps it.
 */
package io.dcloud.appstream.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import io.dcloud.appstream.StreamAppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private Activity activity;
    private ShareManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ShareManager(new StreamAppManager());
    }

    /**
     * The activity starts a chooser, and the real send Intent travels in its EXTRA_INTENT extra.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private ViewGroup showSheet() {
        // The first argument is the app id that ends up in the link. The second is the name quoted
        // in the subject and the text.
        manager.showShareSheet(activity, "H5Shop", "好店");
        ShareActionSheet sheet = (ShareActionSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        return (ViewGroup) sheet.findViewById(android.R.id.content);
    }

    @Test
    public void theSheetOffersTheSystemShareWhichSendsTheAppsLink() {
        // MORE is the only share type, so the sheet holds three rows: title, more and cancel.
        assertEquals(Collections.singletonList(ShareManager.ShareType.MORE), manager.getShareTypes());
        ViewGroup sheet = (ViewGroup) showSheet().getChildAt(0);
        assertEquals("分享", ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals("取消", ((TextView) sheet.getChildAt(2)).getText().toString());
        TextView more = (TextView) sheet.getChildAt(1);
        assertEquals("更多分享", more.getText().toString());
        more.performClick();

        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("推荐 - 好店", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("“好店”是个很赞的App"));
        // The link ends with the app id and fixed query parameters. Sending also dismisses the
        // sheet.
        assertTrue(text.endsWith("http://share.example/s/H5Shop?__f=d2&__streamapp"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelSharesNothing() {
        ViewGroup sheet = (ViewGroup) showSheet().getChildAt(0);
        // Cancel starts no activity, so no chooser is left to read.
        sheet.getChildAt(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCustomShareOfMoreGoesToTheSystemShare() throws Exception {
        JSONObject share = new JSONObject().put("title", "T").put("content", "C ").put("href", "http://h");
        manager.share(ShareManager.ShareType.MORE, activity, share);
        Intent send = sharedIntent();
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C http://h", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
