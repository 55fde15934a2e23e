/*
 * Exercises Instagram photo import: the OAuth web screen, the picker it starts and the upload of
 * the picked photos, against a local API server that also serves the authorize page and the media
 * feed. setUp seeds a user and signs in. signInOnPage opens the URL the WebView last loaded with a
 * plain HTTP connection, reads the 302 redirect and gives its Location to the screen's
 * WebViewClient, as a browser would. After that the screen fetches the media and either starts
 * ImportPhotoSelectActivity with the image URLs, closes with a cancelled result when there are
 * none, or shows a failure toast. EventRecorder captures the bus events the assertions read.
 */
package com.norrovel.dating.lib.activity;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ImportPhotoBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramImportTest {

    private ApiServer api;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        TestSupport.signIn(api, "alice123");
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /**
     * Builds one feed item with a type and an images object whose standard_resolution url is a
     * picture served by the local server, the shape the screen reads URLs from.
     */
    private JSONObject medium(String type, String pictureName) {
        JSONObject medium = new JSONObject();
        medium.put("type", type);
        medium.put("images", JSON.parseObject("{\"standard_resolution\":{\"url\":\"" + api.addPicture(pictureName) + "\"}}"));
        return medium;
    }

    /**
     * The "StepThreeFragment" import type is expected to reach the picker unchanged.
     */
    private InstagramWebOauth open() {
        Intent intent = new Intent(App.getInstance(), InstagramWebOauth.class)
                .putExtra(IntentExtraDataKeyConfig.EXTRA_IMPORT_PHOTO_TYPE, "StepThreeFragment");
        InstagramWebOauth activity = Robolectric.buildActivity(InstagramWebOauth.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Signs in on Instagram's page as the browser would and hands the redirect to the screen. */
    private boolean signInOnPage(InstagramWebOauth activity) throws Exception {
        WebView webView = activity.instag_web_oauth;
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header carrying the token is read here and
        // passed to the client rather than fetched.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // True means the client took over the URL itself instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
    }

    @Test
    public void signingInImportsTheImagesOfPostsAndCarousels() throws Exception {
        // The feed holds an image, a carousel of image, video, image, and a video; only images
        // should survive, with the carousel flattened in place, giving a, b, c in that order.
        JSONObject carousel = new JSONObject();
        carousel.put("type", "carousel");
        carousel.put("carousel_media", new JSONArray(List.of(medium("image", "b"), medium("video", "v"), medium("image", "c"))));
        api.setInstagramMedia(new JSONArray(List.of(medium("image", "a"), carousel, medium("video", "w"))));
        InstagramWebOauth activity = open();

        String page = shadowOf(activity.instag_web_oauth).getLastLoadedUrl();
        // The authorize URL must carry the client id, the server base as redirect target and ask
        // for a token response.
        assertEquals(api.baseUrl() + "instagram/oauth/authorize/?client_id=" + activity.getString(R.string.instagram_client_id)
                + "&redirect_uri=" + api.baseUrl() + "&response_type=token", page);
        assertTrue(signInOnPage(activity));
        waitFor(activity::isFinishing);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportPhotoSelectActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("EXTRA_IMPORT_PHOTO_INSTAGRAM", false));
        assertEquals("StepThreeFragment", started.getStringExtra(IntentExtraDataKeyConfig.EXTRA_IMPORT_PHOTO_TYPE));
        List<String> urls = new ArrayList<>();
        for (ImportPhotoBean photo : JSON.parseArray(started.getStringExtra("EXTRA_IMPORT_PHOTO_ALBUMS"), ImportPhotoBean.class)) {
            urls.add(photo.getUrl());
        }
        assertEquals(List.of(api.addPicture("a"), api.addPicture("b"), api.addPicture("c")), urls);

        // The request code 7 is added here so it can be matched on the upload event afterwards.
        ImportPhotoSelectActivity select = Robolectric.buildActivity(ImportPhotoSelectActivity.class, started.putExtra("ImageSelectorRequestCode", 7L)).setup().get();
        GridView grid = select.findViewById(R.id.gvImportPhotos);
        assertEquals(3, grid.getAdapter().getCount());
        // Draining the looper lets the grid lay out; a positive cell width shows the children were
        // measured and can take clicks.
        idle();
        assertTrue(grid.getChildAt(0).getWidth() > 0);

        // two picked are imported into my pictures
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        select.findViewById(R.id.btnImport).performClick();
        waitFor(select::isFinishing);
        assertEquals(7L, events.last(PhotoUploadSuccessEvent.class).requestCode);
        JSONArray mine = api.user("alice123").getJSONObject("complete_profile_info").getJSONArray("pictures");
        assertEquals(List.of(api.addPicture("a"), api.addPicture("c")), List.of(mine.getJSONObject(0).getString("picture"), mine.getJSONObject(1).getString("picture")));
        // The signed-in user's local profile must reflect the same two pictures, not just the
        // server.
        assertEquals(2, App.getCurrentUser().getComplete_profile_info().getPictures().size());
    }

    @Test
    public void anAccountWithoutImagesClosesCancelled() throws Exception {
        // A feed with only a video leaves nothing to import.
        api.setInstagramMedia(new JSONArray(List.of(medium("video", "v"))));
        InstagramWebOauth activity = open();
        assertTrue(signInOnPage(activity));
        waitFor(activity::isFinishing);

        // With nothing to import the screen posts a close event with code 4040, returns a
        // cancelled result and starts no picker.
        assertEquals(4040, events.last(FbAndInsCloseActivityEvent.class).code);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherPagesLoadAndFailedFetchesToast() throws Exception {
        InstagramWebOauth activity = open();
        WebView webView = activity.instag_web_oauth;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary page is left to the WebView (false), and the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, api.baseUrl() + "instagram/accounts/login/?next=authorize"));
        assertFalse(activity.isFinishing());

        // a token Instagram does not know
        assertTrue(client.shouldOverrideUrlLoading(webView, api.baseUrl() + "#access_token=forged"));
        waitFor(activity::isFinishing);
        String failed = activity.getString(R.string.user_center_tips_instagream_login_failed);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // no network
        ShadowToast.reset();
        activity = open();
        // The server is stopped after the screen has loaded its page, so only the token exchange
        // fails, with the same toast and no picker started.
        api.stop();
        webView = activity.instag_web_oauth;
        client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.website_home) + "#access_token=ig1"));
        waitFor(activity::isFinishing);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageErrorSaysOfflineAndBackCloses() {
        InstagramWebOauth activity = open();
        // The error callback is invoked with null request and error, and the screen is still
        // expected to show the offline snackbar.
        shadowOf(activity.instag_web_oauth).getWebViewClient().onReceivedError(activity.instag_web_oauth, null, null);
        assertEquals(activity.getString(R.string.network_offline), TestSupport.snackText());

        // Backing out closes the screen and posts a close event with code 0.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, events.last(FbAndInsCloseActivityEvent.class).code);
    }
}
