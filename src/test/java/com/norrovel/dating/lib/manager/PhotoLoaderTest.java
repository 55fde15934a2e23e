/*
 * Checks how PhotoLoader fills a round avatar view and how FrescoLoadUtil hands decoded bitmaps to
 * a callback. A local API server serves solid-colour pictures and logs each request's query. setUp
 * puts a drawee view, 100 pixels square, into a live activity window so it has a laid-out size.
 * Tests compare the colour at its centre with the colour the server paints a picture with, or with
 * a fixed placeholder colour, and check requested widths against width100.
 */
package com.norrovel.dating.lib.manager;

import static com.norrovel.dating.support.TestSupport.pixel;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.FrescoBitmapCallback;
import com.norrovel.dating.lib.utils.FrescoLoadUtil;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderTest {

    /**
     * Centre colour the tests expect for the placeholder of gender "2", the gender setUp gives the
     * user.
     */
    private static final int WOMAN = 0xFFE57399;
    private ApiServer api;
    private SimpleDraweeView view;
    /**
     * Requested width for a normal avatar, 100 scaled by display density. With density 1.0 it is
     * 100, and PX_200 requests twice that.
     */
    private int width100;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com").put("gender", "2");
        // an avatar 100 pixels wide, shown in a window as the adapters' rows are
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SimpleDraweeView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new ViewGroup.LayoutParams(100, 100));
        activity.setContentView(root);
        // Idling lets the layout pass run, so the view has its size before any picture is set.
        TestSupport.idle();
        // The cast truncates. A density of 1.5 gives 150; a density of 2.625 gives 262.
        width100 = (int) (100 * App.getInstance().getResources().getDisplayMetrics().density);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private int center() {
        // Reads the rendered pixel at the middle of the 100-pixel view, which lies inside the
        // rounded image.
        return pixel(view, 50, 50);
    }

    @Test
    public void userAvatarShowsThePictureLoadedAtTheRequestedWidth() {
        PhotoLoader.setUserAvatar(view, "2", api.addPicture("p1"));
        // Loading is asynchronous, so the test polls the centre colour until the picture is drawn,
        // then checks the query the server logged for that first request.
        waitFor(() -> center() == ApiServer.colorOf("p1"));
        assertEquals("w=" + width100, api.pictureRequests.get(0));
        // round: the corner stays empty
        assertEquals(0, Color.alpha(pixel(view, 2, 2)));

        // a URL with a query gets the width after "&"
        PhotoLoader.setUserAvatar(view, "2", PhotoLoader.PX_200, api.addPicture("p2") + "?v=3");
        waitFor(() -> center() == ApiServer.colorOf("p2"));
        // PX_200 doubles the width and keeps the original query ahead of it. With width100 = 100
        // the server logs "v=3&w=200".
        assertEquals("v=3&w=" + 2 * width100, api.pictureRequests.get(1));

        // a picture with no icon is asked for once, at the avatar's width
        PictureBean picture = new PictureBean();
        picture.setPicture(api.addPicture("p4"));
        // A PictureBean with only its picture URL set is loaded from that URL, and the log gains
        // just one entry, at index 2.
        PhotoLoader.setUserAvatar(view, "2", picture);
        waitFor(() -> center() == ApiServer.colorOf("p4"));
        assertEquals("w=" + width100, api.pictureRequests.get(2));
    }

    @Test
    public void noUrlShowsTheGendersRoundPlaceholderAndSupportAccountsTheirOwn() {
        // An empty string, a non-URL and null each fall back to a placeholder without a request,
        // and the corner stays transparent. The gender argument alone picks among the three
        // colours.
        PhotoLoader.setUserAvatar(view, "2", "");
        assertEquals(WOMAN, center());
        assertEquals(0, Color.alpha(pixel(view, 2, 2)));
        PhotoLoader.setUserAvatar(view, "3", "not a url");
        assertEquals(0xFF9B59B6, center());
        PhotoLoader.setUserAvatar(view, "9", (String) null);
        assertEquals(0xFF4A7BD0, center());

        // A fourth argument naming a support account overrides both URL and gender. Even a valid
        // picture URL is not fetched, as the zero request count at the end shows.
        PhotoLoader.setUserAvatar(view, "2", api.addPicture("p1"), "Support");
        assertEquals(0xFF2E9E6B, center());
        PhotoLoader.setUserAvatar(view, "2", "", "LiveSupport");
        assertEquals(0xFF1FA2B8, center());
        PhotoLoader.setUserAvatar(view, "2", "", "mmcounselor");
        assertEquals(0xFFE08A1E, center());
        assertEquals(0, api.pictureRequests.size());
    }

    @Test
    public void myAvatarIsMyFirstPictureOrMyGendersPlaceholder() {
        // The test edits the returned user's profile later and expects setMyAvatar to see that
        // change.
        UserBean me = TestSupport.signIn(api, "alice123");
        // With no pictures yet, the signed-in user's gender picks the placeholder.
        PhotoLoader.setMyAvatar(view);
        assertEquals(WOMAN, center());

        PictureBean picture = new PictureBean();
        picture.setPicture(api.addPicture("mine"));
        me.getComplete_profile_info().setPictures(Collections.singletonList(picture));
        PhotoLoader.setMyAvatar(view);
        waitFor(() -> center() == ApiServer.colorOf("mine"));
        assertEquals("w=" + width100, api.pictureRequests.get(0));
    }

    @Test
    public void loadImageBitmapHandsOverTheBitmapOrTheFailure() {
        // Slot 0 takes the bitmap from onSuccess and slot 1 the throwable from onFailure, so one
        // callback serves both loads.
        final Object[] result = new Object[2];
        FrescoBitmapCallback<Bitmap> callback = new FrescoBitmapCallback<Bitmap>() {
            @Override
            public void onSuccess(Uri uri, Bitmap bitmap) {
                result[0] = bitmap;
            }

            @Override
            public void onFailure(Uri uri, Throwable throwable) {
                result[1] = throwable;
            }

            @Override
            public void onCancel(Uri uri) {
            }
        };
        // The URL already asks for width 40, so the bitmap is expected to be 40 pixels wide and
        // painted in p3's colour at its middle.
        FrescoLoadUtil.getInstance().loadImageBitmap(api.addPicture("p3") + "?w=40", callback);
        waitFor(() -> result[0] != null);
        assertEquals(40, ((Bitmap) result[0]).getWidth());
        assertEquals(ApiServer.colorOf("p3"), ((Bitmap) result[0]).getPixel(20, 20));

        // A picture the server does not hold reports a failure. The bitmap delivered earlier must
        // still be unrecycled afterwards.
        FrescoLoadUtil.getInstance().loadImageBitmap(api.baseUrl() + "pictures/gone.png", callback);
        waitFor(() -> result[1] != null);
        assertNotNull(result[1]);
        assertFalse(((Bitmap) result[0]).isRecycled());
    }
}
