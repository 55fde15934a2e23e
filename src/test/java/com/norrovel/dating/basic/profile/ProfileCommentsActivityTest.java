/*
 * Exercises the profile comments screen against a server where alice123 has 25 comments from two
 * other users, one of them marked hidden. Tests open either alice's own list through EXTRA_FROM_ME
 * or her list seen by bob12345 through user_profile_id. They check paging, the title, hiding and
 * restoring, replies, an authorless comment and a reload after a block event. An event recorder,
 * registered in setUp and unregistered in tearDown, lets assertions see which bus events the
 * screen posted. Rows are read from the recycler's view holders after idle().
 */
package com.norrovel.dating.basic.profile;

import static com.norrovel.dating.support.TestSupport.idle;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norrovel.dating.R;
import com.norrovel.dating.basic.profile.activity.ProfileCommentsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.ProfileCommentReplyEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.utils.EventUtils;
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

@RunWith(RobolectricTestRunner.class)
public class ProfileCommentsActivityTest {

    private ApiServer api;
    private final EventRecorder events = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        api.addUser("bob12345", "secret2", "bob@example.com").put("gender", "1");
        api.addUser("carol123", "secret3", "carol@example.com").put("gender", "2");
        // Comment i comes from bob12345 when i is even and from carol123 when odd. So Comment 25,
        // the newest and the first row, is carol's.
        for (int i = 1; i <= 25; i++) {
            api.addComment("alice123", i % 2 == 0 ? "bob12345" : "carol123", "Comment " + i);
        }
        // Index 1 of the server's list is Comment 24, the second row. Active "2" is the hidden
        // state, as row 1's hidden text and Restore label show below.
        api.comments("alice123").get(1).put("active", "2");
        events.register();
    }

    @After
    public void tearDown() {
        events.unregister();
        api.stop();
    }

    /**
     * Waits until the first page has arrived, so every test starts from a loaded list.
     */
    private static ProfileCommentsActivity open(Intent intent) {
        ProfileCommentsActivity activity = Robolectric.buildActivity(ProfileCommentsActivity.class, intent).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private ProfileCommentsActivity openMine() {
        TestSupport.signIn(api, "alice123");
        return open(new Intent(App.getInstance(), ProfileCommentsActivity.class).putExtra("EXTRA_FROM_ME", true));
    }

    private static XRecyclerView list(ProfileCommentsActivity activity) {
        return (XRecyclerView) activity.findViewById(R.id.recyclerViewProfileComments);
    }

    /**
     * Idles first so the rows are laid out. A position that is not laid out gives a null holder,
     * and reading itemView then throws.
     */
    private static View row(ProfileCommentsActivity activity, int position) {
        idle();
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myCommentsLoadPageByPageAndResetTheNewCount() {
        // A nonzero new-comment count is set before opening, so the later check for 0 proves the
        // screen cleared it.
        App.getInstance().cache_noticeBean.profile_comments_cnt_new = 3;
        ProfileCommentsActivity activity = openMine();
        assertEquals(activity.getString(R.string.comments_title_my), ((TextView) activity.findViewById(R.id.tvCenterTitle)).getText().toString());
        // The first load holds 20 of the 25 comments. Scrolling to row 19 brings in the remaining
        // 5.
        assertEquals(20, list(activity).getAdapter().getItemCount());
        assertEquals("Comment 25", text(row(activity, 0), R.id.tvCommentsContent));
        assertEquals(activity.getString(R.string.profile_comment_hidden), text(row(activity, 1), R.id.tvCommentsContent));
        assertEquals(activity.getString(R.string.restore), text(row(activity, 1), R.id.tvHideComments));
        assertEquals(0, App.getInstance().cache_noticeBean.profile_comments_cnt_new);
        assertTrue(events.count(NoticeEvent.class) > 0);

        list(activity).scrollToPosition(19);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 25);
        // Scrolling to the end and back, with nothing more on the server, must leave 25 rows, so
        // no page is appended twice.
        list(activity).scrollToPosition(24);
        idle();
        list(activity).scrollToPosition(0);
        idle();
        assertEquals(25, list(activity).getAdapter().getItemCount());

        api.addComment("alice123", "bob12345", "Newest");
        // a refresh asked for while the last load-more is still out is dropped: ask until one runs
        waitFor(() -> {
            list(activity).refresh();
            return "Newest".equals(text(row(activity, 0), R.id.tvCommentsContent));
        });
        // The refresh brings the list back to one page of 20, headed by the new comment, so it
        // replaces the rows rather than adding to them.
        assertEquals(20, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersCommentsHaveNoHideButtons() {
        TestSupport.signIn(api, "bob12345");
        ProfileCommentsActivity activity = open(new Intent(App.getInstance(), ProfileCommentsActivity.class)
                .putExtra("user_profile_id", api.user("alice123").getString("usr_id")));
        assertEquals(activity.getString(R.string.comment_user_list_title), ((TextView) activity.findViewById(R.id.tvCenterTitle)).getText().toString());
        // Seen by bob12345, even a visible comment has no hide toggle. The hidden Comment 24 reads
        // as hidden by the user instead of offering a restore.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.tvHideComments).getVisibility());
        assertEquals(activity.getString(R.string.profile_comment_hide_by_user), text(row(activity, 1), R.id.tvCommentsContent));
    }

    @Test
    public void theOwnerHidesAndRestoresAComment() {
        ProfileCommentsActivity activity = openMine();
        row(activity, 0).findViewById(R.id.tvHideComments).performClick();
        // The click first sets the server record to active "2", then the row's text changes, and
        // the toast reports success.
        waitFor(() -> "2".equals(api.comments("alice123").get(0).getString("active")));
        waitFor(() -> activity.getString(R.string.profile_comment_hidden).equals(text(row(activity, 0), R.id.tvCommentsContent)));
        assertEquals(activity.getString(R.string.profile_comment_hide_success), ShadowToast.getTextOfLatestToast());

        row(activity, 0).findViewById(R.id.tvHideComments).performClick();
        waitFor(() -> "Comment 25".equals(text(row(activity, 0), R.id.tvCommentsContent)));
        // A second click on the same row restores the text and sets the server record back to
        // active "1".
        assertEquals("1", api.comments("alice123").get(0).getString("active"));

        // Once the comment is gone from the server, the next toggle is refused and the screen
        // shows the failure toast.
        api.comments("alice123").remove(0);
        row(activity, 0).findViewById(R.id.tvHideComments).performClick();
        waitFor(() -> activity.getString(R.string.profile_comment_hide_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on the view as a finger makes it, through the row that holds it. */
    private static void touch(View row, View target) {
        // The point is taken relative to the row, since the row receives the events, and aimed at
        // the target's centre. For example, a target at window x 40 and 100 wide, in a row at x 0,
        // gives x 90.
        int[] rowAt = new int[2];
        int[] targetAt = new int[2];
        row.getLocationInWindow(rowAt);
        target.getLocationInWindow(targetAt);
        float x = targetAt[0] - rowAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - rowAt[1] + target.getHeight() / 2f;
        // DOWN and UP share one down time and are 50 ms apart, well short of a long press, so the
        // pair reads as a tap.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theOwnerRepliesToACommenter() {
        // carol's comment answers me: a tap on its text, too, replies to her
        api.comments("alice123").get(0).put("reply_to", "alice123");
        ProfileCommentsActivity activity = openMine();
        touch(row(activity, 0), row(activity, 0).findViewById(R.id.tvCommentsContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        EditText comment = (EditText) activity.findViewById(R.id.etComment);
        // The hint names the commenter with an @ and a trailing space, the same prefix the posted
        // reply shows in its row.
        assertEquals("@carol123 ", comment.getHint().toString());
        // Whitespace-only input is stripped to empty and keeps submit disabled. Leading spaces
        // before text are dropped, and the cursor stays at the end.
        comment.setText("   ");
        assertEquals("", comment.getText().toString());
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());
        comment.setText("  Thanks");
        assertEquals("Thanks", comment.getText().toString());
        assertEquals(comment.length(), comment.getSelectionStart());

        activity.findViewById(R.id.btnSubmit).performClick();
        // The reply event marks the post as done. The server's first comment then holds the text
        // and the reply target, and the reply bar is hidden again.
        waitFor(() -> events.last(ProfileCommentReplyEvent.class) != null);
        JSONObject reply = api.comments("alice123").get(0);
        assertEquals("Thanks", reply.getString("text"));
        assertEquals("carol123", reply.getString("reply_to"));
        assertEquals("@carol123 Thanks", text(row(activity, 0), R.id.tvCommentsContent));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());

        // a reply that can't be posted says so and may be sent again
        row(activity, 1).performClick();
        comment.setText("Again");
        // With the server stopped the post fails, the network toast appears, and submit is enabled
        // again so the reply can be resent.
        api.stop();
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> activity.getString(R.string.tips_network_unreachable).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void aCommentWithoutItsAuthorShowsNoOtherRow() {
        ProfileCommentsActivity activity = openMine();
        // The newest comment loses its user_item before the refresh, so the screen receives a
        // comment with no author.
        api.addComment("alice123", "bob12345", "No author").remove("user_item");
        list(activity).refresh();
        // That row keeps position 0 but is GONE, while the next row still shows Comment 25.
        waitFor(() -> row(activity, 0).getVisibility() == View.GONE);
        assertEquals("Comment 25", text(row(activity, 1), R.id.tvCommentsContent));
    }

    @Test
    public void aBlockReloadsTheList() {
        ProfileCommentsActivity activity = openMine();
        api.addComment("alice123", "bob12345", "After the block");
        // A block event with an empty profile bean makes the screen reload. The comment added just
        // before it appears at the top without any refresh being asked for.
        UserProfileBlockEvent block = new UserProfileBlockEvent();
        block.userProfileItemBean = new UserProfileItemBean();
        EventUtils.post(block);
        waitFor(() -> "After the block".equals(text(row(activity, 0), R.id.tvCommentsContent)));
    }
}
