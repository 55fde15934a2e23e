/*
 * Robolectric tests for the about-content activity, which picks a title and a web page from the
 * extra_target_page extra. open builds and sets up the activity for a page and idles the main
 * looper. title and loadedUrl read the center title and, through the WebView's shadow, the last
 * URL it was asked to load. Pages 272 and 273 load pages under the test server's base URL, other
 * values leave both empty, and back or the toolbar's home button finish the activity.
 */
package com.norrovel.dating.basic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovel.dating.R;
import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutContentActivityTest {

    static SettingAboutContentActivity open(int page) {
        Intent intent = new Intent(App.getInstance(), SettingAboutContentActivity.class).putExtra("extra_target_page", page);
        SettingAboutContentActivity activity = Robolectric.buildActivity(SettingAboutContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String title(SettingAboutContentActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvCenterTitle)).getText().toString();
    }

    /**
     * Null when the WebView was never asked to load anything.
     */
    static String loadedUrl(SettingAboutContentActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theAgreementAndPolicyShowTheirTitlesAndTheSitesPages() throws Exception {
        // The server is started so its base URL is known and the loaded pages can really be
        // fetched.
        ApiServer api = TestSupport.startApi();
        SettingAboutContentActivity activity = open(272);
        assertEquals(activity.getString(R.string.label_service_agreement), title(activity));
        assertEquals(api.baseUrl() + "service_agreement.html", loadedUrl(activity));
        // A real HTTP request checks that the server answers the loaded URL with 200.
        assertEquals(200, ((HttpURLConnection) new URL(loadedUrl(activity)).openConnection()).getResponseCode());
        activity = open(273);
        assertEquals(activity.getString(R.string.label_privacy_policy), title(activity));
        assertEquals(api.baseUrl() + "privacy_policy.html", loadedUrl(activity));
        assertEquals(200, ((HttpURLConnection) new URL(loadedUrl(activity)).openConnection()).getResponseCode());
        api.stop();
    }

    @Test
    public void anotherPageSetsNoTitleAndLoadsNothing() {
        // 531 is neither page, so the title stays empty and nothing is loaded.
        SettingAboutContentActivity activity = open(531);
        assertEquals("", title(activity));
        assertEquals(null, loadedUrl(activity));
    }

    @Test
    public void backKeyCloses() {
        SettingAboutContentActivity activity = open(272);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarHomeCloses() {
        SettingAboutContentActivity activity = open(273);
        ((ViewGroup) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
