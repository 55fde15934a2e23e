/*
 * Checks the toolbar activity's back stack of page numbers and its opening of pages by name. A
 * settings activity started under Robolectric serves as the concrete ToolbarActivity. Each test
 * starts its own activity and pushes or opens pages through it. It then reads the outcome from
 * popFormBackStack's return value, from the manager's answer, or from the next started intent the
 * shadow records.
 */
package com.norrovel.dating.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.lib.corepage.CorePageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarActivityTest {

    /**
     * Any ToolbarActivity would do here. The settings activity is built with a target-page extra
     * and taken through setup, so its lifecycle has run before pages are pushed.
     */
    private ToolbarActivity start() {
        Intent intent = new Intent().putExtra("extra_target_page", 272);
        return Robolectric.buildActivity(SettingAboutContentActivity.class, intent).setup().get();
    }

    @Test
    public void backStackHoldsNoPageTwiceAndEndsAtMinusOne() {
        ToolbarActivity activity = start();
        activity.addToBackStack(257);
        activity.addToBackStack(258);
        activity.addToBackStack(262);
        // Pushing a page already present moves it rather than adding a second entry. After 257,
        // 258, 262, 258 the stack is 257, 262, 258. With duplicates kept, the second pop below
        // would return 258 instead of 257.
        activity.addToBackStack(258);
        // top 258 dropped, 262 beneath is handed back (and shown, so pushed again)
        assertEquals(262, activity.popFormBackStack());
        activity.addToBackStack(262);
        // The stack is now 257, 262. The pop drops 262 and removes and returns 257, leaving it
        // empty. So after 257 is pushed back, the next pop has nothing beneath and returns -1.
        assertEquals(257, activity.popFormBackStack());
        activity.addToBackStack(257);
        assertEquals(-1, activity.popFormBackStack());
        // a page cleared by value is gone from beneath the current one
        activity.addToBackStack(263);
        activity.addToBackStack(257);
        // Removing 263 by value leaves only 257, the page on top, so the next pop finds nothing
        // beneath it.
        activity.popFormBackStack(Integer.valueOf(263));
        assertEquals(-1, activity.popFormBackStack());
    }

    @Test
    public void pageByNameStartsWithTheBundleAndAnUnknownNameOpensNothing() {
        ToolbarActivity activity = start();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_target_page", 273);
        // The name resolves to an activity class, and the bundle's extras travel with the started
        // intent. That intent carries 273, not the 272 this activity was built with.
        activity.openPage("SettingAboutContent", bundle);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingAboutContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(273, started.getIntExtra("extra_target_page", 0));

        // The manager returns false for a name it cannot open, and the activity's openPage then
        // starts nothing. getPageByName also yields null for an unknown name.
        assertFalse(CorePageManager.getInstance().openPage(activity, "ForgotPsw", null));
        activity.openPage("ForgotPsw");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(CorePageManager.getInstance().getPageByName("Feedback") == null);
    }
}
