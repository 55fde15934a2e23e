/*
 * Exercises reporting another user through ReportActivity and through the report dialog opened by
 * ReportUtil, against a local API server that keeps each received report in api.reports. setUp
 * seeds two users, signs in as the first, keeps the second's id as the report target and grants
 * storage permissions. fill drives the layout inside either the activity or a dialog: it picks a
 * reason row, types the text and attaches screenshots by answering each gallery request with a
 * freshly written PNG. Assertions read the stored report fields, the ReportSuccessEvent on the bus
 * and whether the screen finished.
 */
package com.norrovel.dating.lib.activity;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.snackText;
import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.dialog.ReportDialog;
import com.norrovel.dating.lib.event.ReportSuccessEvent;
import com.norrovel.dating.lib.report.ReportUtil;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private ApiServer api;
    private String bobId;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        // The second user's id is what every report is expected to name as its user_id.
        bobId = api.addUser("bob12345", "secret2", "bob@example.com").getString("usr_id");
        TestSupport.signIn(api, "alice123");
        // fill expects each tap on the add button to start a gallery pick straight away, so
        // storage access is granted before any screen opens.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /**
     * momentId is only set for moment reports; the other tests pass null.
     */
    private ReportActivity open(String reportType, String momentId) {
        Intent intent = new Intent(App.getInstance(), ReportActivity.class).putExtra("user_profile_id", bobId)
                .putExtra("reportList", App.getInstance().getResources().getStringArray(R.array.reportOption))
                .putExtra("reportType", reportType).putExtra("momentId", momentId);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the reason at the position, writes the text and adds the screenshots from the gallery. */
    private static void fill(Activity screen, View root, int reason, String text, int screenshots) throws Exception {
        RecyclerView reasons = (RecyclerView) root.findViewById(R.id.rvReportList);
        // A row has no view holder until it is laid out, so it is scrolled into view and the
        // looper drained before the lookup.
        reasons.scrollToPosition(reason);
        idle();
        reasons.findViewHolderForAdapterPosition(reason).itemView.performClick();
        ((EditText) root.findViewById(R.id.etReportReason)).setText(text);
        for (int i = 0; i < screenshots; i++) {
            idle();
            tap(root.findViewById(R.id.ivAddScreenshot));
            // Each tap must start a GET_CONTENT request for a result, which is then answered
            // below.
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Writes a real 60 by 40 PNG to the cache directory and returns its file URI as the
            // picked image.
            File picture = File.createTempFile("shot", ".png", App.getInstance().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        idle();
    }

    @Test
    public void reportAUserWithAReasonATextAndScreenshots() throws Exception {
        ReportActivity activity = open("profile", null);
        // Sending before any reason is picked only shows the select-type tip.
        tap(activity.findViewById(R.id.btnSendReport));
        assertEquals(activity.getString(R.string.select_report_type), snackText());

        fill(activity, activity.getWindow().getDecorView(), 0, "He asked me for money", 2);
        tap(activity.findViewById(R.id.btnSendReport));
        waitFor(activity::isFinishing);
        JSONObject report = api.reports.get(0);
        assertEquals(bobId, report.getString("user_id"));
        // The reason at position 0 is sent as type "1"; position 9 gives "10" and position 2 gives
        // "3" in the other tests, so the type is the position plus one.
        assertEquals("1", report.getString("type"));
        assertEquals("He asked me for money", report.getString("reason"));
        // The file count matches the two screenshots that fill attached.
        assertEquals(2, report.getIntValue("files"));
        assertEquals("profile", events.last(ReportSuccessEvent.class).reportType);
    }

    @Test
    public void aMomentReportAMessagePhotoReportAndCancel() throws Exception {
        ReportActivity moment = open("moments", "m42");
        fill(moment, moment.getWindow().getDecorView(), 9, "", 0);
        tap(moment.findViewById(R.id.btnSendReport));
        waitFor(moment::isFinishing);
        // The moment id from the intent is sent as moment_id.
        assertEquals("m42", api.reports.get(0).getString("moment_id"));
        assertEquals("10", api.reports.get(0).getString("type"));

        ReportActivity photo = open("messagePhoto", null);
        fill(photo, photo.getWindow().getDecorView(), 1, "Nude photo", 1);
        // The top send button on a message-photo report finishes at once and hands label, text and
        // files to the event; the report count stays at one, so nothing new reached the server.
        tap(photo.findViewById(R.id.btnTopSendReport));
        assertTrue(photo.isFinishing());
        ReportSuccessEvent event = events.last(ReportSuccessEvent.class);
        assertEquals("messagePhoto", event.reportType);
        assertEquals(photo.getString(R.string.profile_menu_inappropriate_content), event.label);
        assertEquals("Nude photo", event.text);
        assertEquals(1, event.files.size());
        assertEquals(1, api.reports.size());

        ReportActivity cancelled = open("profile", null);
        // Cancel closes the screen without sending.
        tap(cancelled.findViewById(R.id.tvCancel));
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void withoutTheNetworkTheFailureShowsAndTheScreenStays() throws Exception {
        ReportActivity activity = open("profile", null);
        fill(activity, activity.getWindow().getDecorView(), 2, "", 0);
        // Stopped after filling so only the send fails; the screen must stay open with the offline
        // tip.
        api.stop();
        tap(activity.findViewById(R.id.btnSendReport));
        waitFor(() -> activity.getString(R.string.network_offline).equals(snackText()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reportFromTheDialog() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] reported = {false};
        // The callback flips the flag once the report succeeds, which is what the wait below
        // watches.
        ReportUtil.openReport("profile", host, host.getResources().getStringArray(R.array.reportOption), bobId, null, () -> reported[0] = true);
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("report");
        fill(host, dialog.getView(), 0, "Spam", 1);
        tap(dialog.getView().findViewById(R.id.btnSendReport));
        waitFor(() -> reported[0]);
        idle();
        // A successful report dismisses the dialog.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("report"));
        assertEquals(1, api.reports.get(0).getIntValue("files"));

        // with an item-click listener the report goes to it instead
        final List<Object> handed = new ArrayList<>();
        // With a listener passed to the builder, send hands the label to it instead, and the
        // server still holds only the one earlier report.
        new ReportDialog.Builder().create(host, host.getResources().getStringArray(R.array.reportOption), bobId, null,
                (label, text, files) -> handed.add(label)).show(host.getSupportFragmentManager(), "report");
        idle();
        DialogFragment second = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("report");
        fill(host, second.getView(), 0, "", 0);
        tap(second.getView().findViewById(R.id.btnSendReport));
        assertEquals(host.getString(R.string.profile_menu_scammer), handed.get(0));
        assertEquals(1, api.reports.size());

        // the dialog that the system brings back after a rotation still reports the user
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReportUtil.openReport("profile", controller.get(), host.getResources().getStringArray(R.array.reportOption), bobId, null, () -> { });
        idle();
        // recreate rebuilds the activity; the dialog the fragment manager restores must still know
        // the target user and send the report itself.
        controller.recreate();
        idle();
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("report");
        fill(controller.get(), restored.getView(), 2, "", 0);
        tap(restored.getView().findViewById(R.id.btnSendReport));
        waitFor(() -> api.reports.size() == 2);
        assertEquals(bobId, api.reports.get(1).getString("user_id"));
        // Position 2 is sent as type "3".
        assertEquals("3", api.reports.get(1).getString("type"));
    }
}
