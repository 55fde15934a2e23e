/*
 * Display and keyboard helpers, plus per-partner chat drafts kept in ACache. The keyboard calls
 * need a focused view, or a fragment's attached view, for the window token, and do nothing when
 * there is none.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;

import com.am.utility.cache.ACache;

public class ScreenUtils {

    /** The text typed in a chat and not sent, kept per chat partner. */
    public static class MessageDraftUtils {

        public static String fetch(Context context, String userId) {
            // Drafts are keyed by partner id, so each chat restores only its own draft.
            return ACache.get(context).getAsString("message_draft_" + userId);
        }

        public static void store(Context context, String userId, String draft) {
            ACache.get(context).put("message_draft_" + userId, draft);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds the result: 3 dip at density 1.5 is 4.5, which
        // becomes 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isImeShow(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view passed, isActive() asks whether any view is active in the input method, not
        // whether the keyboard is on screen.
        return imm.isActive();
    }

    /** Whether a touch falls outside the focused text field, so its keyboard may go. */
    public static boolean isShouldHideInput(View focused, MotionEvent event) {
        // Only text fields are checked; for any other focused view the keyboard is left alone.
        if (!(focused instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        // The touch point is compared with the field's box in window coordinates; a touch right on
        // the edge counts as inside.
        focused.getLocationInWindow(location);
        return event.getX() < location[0] || event.getX() > location[0] + focused.getWidth()
                || event.getY() < location[1] || event.getY() > location[1] + focused.getHeight();
    }

    public static void showSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeSoftKeyboard(Fragment fragment) {
        // A detached fragment has no view or no context, and the call then does nothing.
        if (fragment.getView() != null && fragment.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
        }
    }

    public static void closeInputMethod(Activity activity) {
        hideSoftKeyboardIfShow(activity);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
