/*
 * Exercises the user profile screen under Robolectric. It covers the picture album and the gallery
 * dialog it opens, the lock page that asks for private pictures, reporting from the gallery, and
 * the verification rows on one's own profile. Each test seeds alice123 and bob456, edits their
 * JSON records in place, signs in, and opens a profile through the same calls the app uses. It
 * then waits for the album before touching it. Assertions read both the screen and the server's
 * records, and an event recorder collects bus events posted during the test.
 */
package com.norrovel.dating.basic.profile.activity;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.pixel;
import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.basic.profile.widget.VerifyLayout;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.RequestPrivatePhotoEvent;
import com.norrovel.dating.lib.event.ResetEmailEvent;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.EventRecorder;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private ApiServer api;
    /**
     * Server records of the two users. Tests change them before opening a screen and read them
     * afterwards to see what the screen sent.
     */
    private JSONObject alice;
    private JSONObject bob;
    private final EventRecorder events = new EventRecorder();
    /** The profile screen opened last. */
    private ActivityController<UserProfileActivity> opened;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        alice = api.addUser("alice123", "secret1", "alice@example.com");
        // alice starts as a full member. Guest tests set isGuest to 1 before signing in.
        alice.put("isGuest", 0);
        bob = api.addUser("bob456", "secret2", "bob@example.com");
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /** Gives the user pictures, public or private, named by their colours. */
    private void pictures(JSONObject user, String key, String... names) {
        // Each picture gets a full image and an icon named with an added "s", both added to the
        // server. The new list replaces any earlier one under the key.
        JSONArray list = new JSONArray();
        for (String name : names) {
            JSONObject picture = new JSONObject();
            picture.put("picture", api.addPicture(name));
            picture.put("icon", api.addPicture(name + "s"));
            list.add(picture);
        }
        user.getJSONObject("complete_profile_info").put(key, list);
    }

    /** Opens the user's profile as the comments and chat do, and waits for its album. */
    private UserProfileActivity open(JSONObject user) {
        // The bean passed to IntentUtils carries only the user id.
        UserProfileItemBean item = new UserProfileItemBean();
        item.setUsr_id(user.getString("usr_id"));
        IntentUtils.toUserProfile(App.getInstance(), item);
        // The intent the app started is taken back from the application and built through setup by
        // hand.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        opened = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        UserProfileActivity activity = opened.get();
        // Tests touch the album only after it has been set by the screen.
        waitFor(() -> activity.album != null);
        return activity;
    }

    /**
     * A ViewPager keeps neighbouring pages as children, so the shown page is the child whose left
     * edge equals the scroll offset. For example, with pages 300 px wide and no margin, item 2 is
     * the child at left 600 when scrollX is 600.
     */
    private static View currentPage(ViewPager pager) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the album's picture at the index and returns the gallery it opens. */
    private ProfileGalleryDialog openGallery(UserProfileActivity activity, int index) {
        // Moving without animation puts the page in place by the time currentPage idles.
        activity.album.vpAlbum.setCurrentItem(index, false);
        tap(currentPage(activity.album.vpAlbum));
        // The dialog is found by its tag; null means the tap opened no gallery.
        return (ProfileGalleryDialog) activity.getSupportFragmentManager().findFragmentByTag(ProfileGalleryDialog.TAG);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog and idles so its action runs.
     */
    private static void alertPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        idle();
    }

    @Test
    public void albumAndGalleryShowThePicturesWithTheirIndex() {
        pictures(bob, "pictures", "b1", "b2", "b3", "b4");
        TestSupport.signIn(api, "alice123");
        UserProfileActivity activity = open(bob);
        TextView index = activity.album.rootView.findViewById(R.id.tvIndex);
        // The album index counts from 1 over the pictures, so the first of four reads "1/4".
        assertEquals("1/4", index.getText().toString());
        ImageView first = currentPage(activity.album.vpAlbum).findViewById(R.id.ivAlbumDetails);
        // Waits until the loaded bitmap's pixel has the colour the server gave "b1".
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1) == ApiServer.colorOf("b1"));

        ProfileGalleryDialog gallery = openGallery(activity, 1);
        // Opening the gallery on index 1 also moves the album's indicator to 2/4.
        assertEquals("2/4", index.getText().toString());
        View root = gallery.getView();
        ViewPager pager = root.findViewById(R.id.mViewPager);
        assertEquals("2/4", text(root, R.id.tvIndicator));
        View shown = currentPage(pager);
        waitFor(() -> pixel(shown, 10, 10) == ApiServer.colorOf("b2"));

        // the album follows the gallery
        pager.setCurrentItem(3, false);
        // Moving the gallery to its last item updates both the gallery's and the album's
        // indicators to 4/4.
        assertEquals("4/4", text(root, R.id.tvIndicator));
        assertEquals("4/4", index.getText().toString());

        // A tap on the shown gallery page closes the dialog, so its tag no longer finds a
        // fragment.
        tap(currentPage(pager));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProfileGalleryDialog.TAG));
    }

    @Test
    public void galleryOpenedPastTheLastPictureShowsTheLast() {
        pictures(bob, "pictures", "b1", "b2");
        TestSupport.signIn(api, "alice123");
        UserProfileActivity activity = open(bob);
        // Index 5 with only two pictures opens on the last one: indicator 2/2 and pager item 1.
        ProfileGalleryDialog.newInstance(5, activity.album.userProfileBean).show(activity.getSupportFragmentManager(), ProfileGalleryDialog.TAG);
        idle();
        ProfileGalleryDialog gallery = (ProfileGalleryDialog) activity.getSupportFragmentManager().findFragmentByTag(ProfileGalleryDialog.TAG);
        assertEquals("2/2", text(gallery.getView(), R.id.tvIndicator));
        assertEquals(1, ((ViewPager) gallery.getView().findViewById(R.id.mViewPager)).getCurrentItem());
    }

    /** Opens bob's gallery, then the lock page standing after his two public pictures. */
    private View lockPage(UserProfileActivity activity) {
        ProfileGalleryDialog gallery = openGallery(activity, 0);
        ViewPager pager = gallery.getView().findViewById(R.id.mViewPager);
        // Two public pictures plus one lock page make three pages, and the lock page is item 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        return currentPage(pager);
    }

    private UserProfileActivity openBobWithPrivatePictures() {
        pictures(bob, "pictures", "b1", "b2");
        // The lock page counts 2 public and 3 private pictures, so it reads 3/5 and names three
        // private photos.
        pictures(bob, "private_pictures", "p1", "p2", "p3");
        TestSupport.signIn(api, "alice123");
        return open(bob);
    }

    @Test
    public void requestingPrivatePicturesIsRecorded() {
        View lock = lockPage(openBobWithPrivatePictures());
        assertEquals("3/5", text(lock, R.id.tv_indicator));
        assertTrue(text(lock, R.id.tvError).startsWith("3 private photos"));

        tap(lock.findViewById(R.id.btnRequestAccess));
        // The request shows as exactly one RequestPrivatePhotoEvent and as alice's id, alone, in
        // bob's private_album_requests.
        waitFor(() -> events.count(RequestPrivatePhotoEvent.class) == 1);
        assertEquals(List.of(alice.getString("usr_id")), ApiServer.list(bob, "private_album_requests"));
        // After sending, the button stays disabled and the message says she will be notified.
        assertFalse(lock.findViewById(R.id.btnRequestAccess).isEnabled());
        assertEquals(App.getInstance().getString(R.string.You_will_be_notified), text(lock, R.id.tvError));

        // asked before: the page opens in the sent state
        UserProfileActivity again = open(bob);
        View sent = lockPage(again);
        assertEquals(App.getInstance().getString(R.string.Request_sent), text(sent, R.id.btnRequestAccess));
        assertFalse(sent.findViewById(R.id.btnRequestAccess).isEnabled());
    }

    @Test
    public void privatePicturesSharedWithMeShowAndAMemberWithoutPicturesCanBeAsked() {
        // With alice in bob's shared_private list, the gallery has five pages: his two public and
        // three private pictures, and no lock page.
        ApiServer.list(bob, "shared_private").add(alice.getString("usr_id"));
        ProfileGalleryDialog gallery = openGallery(openBobWithPrivatePictures(), 0);
        ViewPager pager = gallery.getView().findViewById(R.id.mViewPager);
        assertEquals(5, pager.getAdapter().getCount());

        // carol has no pictures, so her album shows a request button. Tapping it adds alice to
        // carol's photo_requests and disables the button.
        JSONObject carol = api.addUser("carol678", "secret3", "carol@example.com");
        UserProfileActivity activity = open(carol);
        Button ask = activity.album.rootView.findViewById(R.id.btnRequestPhotos);
        assertEquals(View.VISIBLE, ask.getVisibility());
        tap(ask);
        waitFor(() -> ApiServer.list(carol, "photo_requests").contains(alice.getString("usr_id")));
        assertFalse(ask.isEnabled());
    }

    @Test
    public void aBlockedUserIsUnblockedFirst() {
        // With bob blocked by alice, the first tap asks to unblock. Confirming empties her blocked
        // list, posts the album event and shows the unblock toast, and the second tap then sends
        // the request.
        ApiServer.list(alice, "blocked").add(bob.getString("usr_id"));
        View lock = lockPage(openBobWithPrivatePictures());
        tap(lock.findViewById(R.id.btnRequestAccess));
        alertPositive();
        waitFor(() -> events.count(ProfileRequestPrivateAlbumEvent.class) == 1);
        assertTrue(ApiServer.list(alice, "blocked").isEmpty());
        assertEquals(App.getInstance().getString(R.string.unblock_success), ShadowToast.getTextOfLatestToast());

        tap(lock.findViewById(R.id.btnRequestAccess));
        waitFor(() -> events.count(RequestPrivatePhotoEvent.class) == 1);
    }

    @Test
    public void aHiddenProfileIsShownBeforeTheRequest() {
        // alice is hidden both on the server and in local preferences. Confirming the dialog
        // unhides her in both places, and the request goes through.
        alice.getJSONObject("privacy").put("hidden_from_all", 1);
        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
        View lock = lockPage(openBobWithPrivatePictures());
        tap(lock.findViewById(R.id.btnRequestAccess));
        alertPositive();
        waitFor(() -> events.count(RequestPrivatePhotoEvent.class) == 1);
        assertEquals(0, alice.getJSONObject("privacy").getIntValue("hidden_from_all"));
        assertFalse(LockSharedpreferences.getHideToAll(App.getInstance()));

        // hidden on the server only: its refusal offers the same dialog and restores the button
        alice.getJSONObject("privacy").put("only_favorite_cansee", 1);
        // Clearing bob's requests lets the fresh lock page offer the request button again instead
        // of the sent state.
        ApiServer.list(bob, "private_album_requests").clear();
        View fresh = lockPage(open(bob));
        tap(fresh.findViewById(R.id.btnRequestAccess));
        // The wait for the button to be enabled again covers the server's refusal. The latest
        // dialog then carries the unhide message.
        waitFor(() -> fresh.findViewById(R.id.btnRequestAccess).isEnabled());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(App.getInstance().getString(R.string.unhidden_profile_use_feature), text(offer.getWindow().getDecorView(), R.id.tvAlertMsg));
    }

    @Test
    public void aGuestIsOfferedTheUpgrade() {
        // For a guest the lock button reads upgrade and opens payment, with the gallery dialog
        // named in masonPayItFrom. No request reaches bob.
        alice.put("isGuest", 1);
        View lock = lockPage(openBobWithPrivatePictures());
        Button upgrade = lock.findViewById(R.id.btnRequestAccess);
        assertEquals(App.getInstance().getString(R.string.upgrade_now), upgrade.getText().toString());
        tap(upgrade);
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("EVENT_UPGRADE_PROFILEGALLERY_DIALOG", started.getStringExtra("masonPayItFrom"));
        assertTrue(ApiServer.list(bob, "private_album_requests").isEmpty());
    }

    @Test
    public void reportFromTheGalleryEndsInTheReportedAlert() {
        // The report icon in the gallery opens a dialog fragment tagged "report".
        pictures(bob, "pictures", "b1");
        TestSupport.signIn(api, "alice123");
        UserProfileActivity activity = open(bob);
        ProfileGalleryDialog gallery = openGallery(activity, 0);
        tap(gallery.getView().findViewById(R.id.ivReport));
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report");
        RecyclerView reasons = report.getView().findViewById(R.id.rvReportList);
        // Choosing the first reason and sending records one report naming bob's id.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(report.getView().findViewById(R.id.btnSendReport));
        waitFor(() -> api.reports.size() == 1);
        // Polls until the latest dialog has an alert title, then checks that the title is the
        // reported text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertTitle) != null);
        assertEquals(App.getInstance().getString(com.norrovel.dating.lib.R.string.Reported_common_words),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvAlertTitle));
        assertEquals(bob.getString("usr_id"), api.reports.get(0).getString("user_id"));
    }

    /** Answers the activity's picker with a picture. */
    private static void pick(android.app.Activity activity) throws Exception {
        // A 20 by 20 PNG is written to the app's cache so the returned file uri points at a real
        // image.
        File file = File.createTempFile("pick", ".png", App.getInstance().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric records the picker start without running it, so its result is delivered by
        // hand as RESULT_OK with the file uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Runs the verification screen that was started: a picture is picked and sent. */
    private static void verifyWithAPicture(Intent started) throws Exception {
        // The started class is looked up by name and must subclass VerifyActivity, so one helper
        // serves both the photo step and the income step.
        VerifyActivity screen = (VerifyActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(VerifyActivity.class), started).setup().get();
        tap(screen.findViewById(R.id.btnVerify));
        pick(screen);
        // Waits until the screen finishes after sending the picked picture.
        waitFor(screen::isFinishing);
    }

    private UserProfileActivity openMine() {
        // Opens the signed-in user's own profile through the page manager's "MyProfileActivity"
        // page, then builds the started intent by hand.
        CorePageManager.getInstance().openPage(App.getInstance(), "MyProfileActivity", null);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        opened = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        UserProfileActivity activity = opened.get();
        waitFor(() -> activity.album != null);
        return activity;
    }

    /**
     * Consumes the next started activity, so each call looks at a later one.
     */
    private static String startedClass() {
        return shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The rows of the latest action sheet. */
    private static LinearLayout sheetItems() {
        // Reads from the latest dialog, so it must be called after the sheet is shown.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lnlActionSheetItems);
    }

    @Test
    public void myVerificationRowsShowTheirStatesAndOpenTheirSteps() {
        // photo_verify "1" shows as verified, the income flag cached for alice shows as pending,
        // and verified_email 0 leaves email to verify.
        JSONObject status = new JSONObject();
        status.put("photo_verify", "1");
        alice.getJSONObject("complete_profile_info").put("verify_status", status);
        alice.getJSONObject("complete_profile_info").put("verified_email", 0);
        alice.put("isGuest", 1);
        TestSupport.signIn(api, "alice123");
        CacheUtils.getInstance().putIsVerifyIncome(alice.getString("usr_id"));
        UserProfileActivity activity = openMine();
        View verify = activity.verifyLayout;
        assertEquals(App.getInstance().getString(R.string.label_verified), text(verify, R.id.tvVerifyPhotoState));
        assertEquals(App.getInstance().getString(R.string.Pending), text(verify, R.id.tvVerifyIncomeState));
        assertEquals(App.getInstance().getString(R.string.label_verify), text(verify, R.id.tvVerifyEmailState));

        // The email row opens a screen whose button sends the mail. Its tip names the address, and
        // the server records it in verify_email_sent.
        tap(verify.findViewById(R.id.lnlVerifyEmail));
        Intent email = shadowOf(App.getInstance()).getNextStartedActivity();
        VerifyEmailActivity sending = Robolectric.buildActivity(VerifyEmailActivity.class, email).setup().get();
        tap(sending.findViewById(R.id.btnVerify));
        waitFor(() -> App.getInstance().getString(R.string.tips_verify_email_sent, "alice@example.com").equals(text(sending.getWindow().getDecorView(), R.id.tvVerifyTip)));
        assertEquals("alice@example.com", alice.getString("verify_email_sent"));
        // For this guest the gold row opens payment.
        tap(verify.findViewById(R.id.lnlVerifyGold));
        assertEquals(PaymentActivity.class.getName(), startedClass());
        // With photo verified and income pending, tapping those two rows shows no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(verify.findViewById(R.id.lnlVerifyPhoto));
        tap(verify.findViewById(R.id.lnlVerifyIncome));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void photoVerificationGoesThroughAnUploadOrTheActionSheet() throws Exception {
        alice.put("isGuest", 1);
        TestSupport.signIn(api, "alice123");
        UserProfileActivity activity = openMine();
        View verify = activity.verifyLayout;
        // alice's record as added counts her email as verified.
        assertEquals(App.getInstance().getString(R.string.label_verified), text(verify, R.id.tvVerifyEmailState));

        // no pictures yet: the upload comes first; leaving the gallery without a pick changes nothing
        tap(verify.findViewById(R.id.lnlVerifyPhoto));
        // With no pictures, the photo row offers a sheet whose first item chooses a photo.
        assertEquals(App.getInstance().getString(R.string.label_choose_photo), ((TextView) sheetItems().getChildAt(0)).getText().toString());
        tap(sheetItems().getChildAt(0));
        // A cancelled pick returns no data. The row is tapped again to reach the sheet for the
        // real pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        tap(verify.findViewById(R.id.lnlVerifyPhoto));
        tap(sheetItems().getChildAt(0));
        pick(activity);
        // the picture uploaded is mine and in my album, and the verification goes on to the action sheet
        waitFor(() -> activity.album != null && activity.album.listPictures.size() == 1);
        assertEquals(1, api.uploads.size());
        assertEquals(1, alice.getJSONObject("complete_profile_info").getJSONArray("pictures").size());
        // After the upload the sheet has two rows, and its first starts the verification screen.
        assertEquals(2, sheetItems().getChildCount());
        tap(sheetItems().getChildAt(0));
        verifyWithAPicture(shadowOf(App.getInstance()).getNextStartedActivity());
        // Once that screen has sent its picture, both the row and the server record show pending.
        assertEquals(App.getInstance().getString(R.string.Pending), text(verify, R.id.tvVerifyPhotoState));
        assertEquals("pending", alice.getJSONObject("complete_profile_info").getJSONObject("verify_status").getString("photo_verify"));

        // income needs gold
        tap(verify.findViewById(R.id.lnlVerifyIncome));
        // A guest tapping income gets an alert that income verification needs gold.
        assertEquals(App.getInstance().getString(R.string.tips_verify_income),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvAlertMsg));
        // alice is made a full member and signed in again before the second tap, which then opens
        // the verification screen.
        alice.put("isGuest", 0);
        TestSupport.signIn(api, "alice123");
        tap(verify.findViewById(R.id.lnlVerifyIncome));
        verifyWithAPicture(shadowOf(App.getInstance()).getNextStartedActivity());
        assertEquals(App.getInstance().getString(R.string.Pending), text(verify, R.id.tvVerifyIncomeState));
        assertEquals("pending", alice.getJSONObject("complete_profile_info").getJSONObject("verify_status").getString("income_verify"));
        // A ResetEmailEvent on the bus turns the email row back to "verify".
        EventUtils.post(new ResetEmailEvent());
        idle();
        assertEquals(App.getInstance().getString(R.string.label_verify), text(verify, R.id.tvVerifyEmailState));
    }

    @Test
    public void aLeftProfileDoesNotAnswerMyPhotoUpload() {
        TestSupport.signIn(api, "alice123");
        // bob's profile is opened and destroyed before her own is opened, giving one left screen
        // and one live one.
        UserProfileActivity left = open(bob);
        opened.pause().stop().destroy();
        UserProfileActivity mine = openMine();
        // Each shown dialog's owner is found through its context's base context. Her own profile
        // must own one, and the left screen none.
        EventUtils.post(new PhotoUploadSuccessEvent(VerifyLayout.REQUEST_AVATAR_VERIFY_PHOTO));
        idle();
        List<Context> owners = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            owners.add(((ContextWrapper) dialog.getContext()).getBaseContext());
        }
        assertTrue(owners.contains(mine));
        assertFalse(owners.contains(left));
    }
}
