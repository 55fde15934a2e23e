/*
 * Drives the main screen under Robolectric against an API server seeded with two users, with
 * alice123 signed in. One test follows the menu to settings and to her own profile. It then checks
 * that a profile's comments button opens the comments screen, either flagged as her own or
 * carrying the other user's id. The other test checks that building the main screen starts the
 * push service and that running it stores a registration id on the server for alice123.
 */
package com.norrovel.dating.basic.main;

import static com.norrovel.dating.support.TestSupport.tap;
import static com.norrovel.dating.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrovel.dating.R;
import com.norrovel.dating.basic.main.activity.MainActivity;
import com.norrovel.dating.basic.profile.activity.ProfileCommentsActivity;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.google.gcm.GCMIntentService;
import com.norrovel.dating.server.ApiServer;
import com.norrovel.dating.support.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        api.addUser("alice123", "secret1", "alice@example.com");
        api.addUser("bob456", "secret2", "bob@example.com");
        TestSupport.signIn(api, "alice123");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Takes the next activity the given one started and fails unless it is the expected class. If
     * nothing was started, the intent is null and the test fails with a NullPointerException
     * rather than an assertion.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Robolectric only records started activities, so the captured intent is built into a real
     * profile screen through setup.
     */
    private static UserProfileActivity profile(Intent intent) {
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    @Test
    public void theMenuLeadsToSettingsAndMyProfileAndEachProfileToItsComments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        next(main, SettingsActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_my_profile);
        UserProfileActivity mine = profile(next(main, UserProfileActivity.class));
        tap(mine.findViewById(R.id.btnComments));
        // From her own profile the intent must carry EXTRA_FROM_ME as true; the false default
        // makes a missing extra fail.
        assertTrue(next(mine, ProfileCommentsActivity.class).getBooleanExtra("EXTRA_FROM_ME", false));

        String bob = api.user("bob456").getString("usr_id");
        UserProfileActivity his = profile(new Intent(main, UserProfileActivity.class).putExtra("user_profile_id", bob));
        tap(his.findViewById(R.id.btnComments));
        Intent comments = next(his, ProfileCommentsActivity.class);
        assertEquals(bob, comments.getStringExtra("user_profile_id"));
        // For someone else's profile the owner's id is passed instead, and the own flag is absent
        // or false.
        assertEquals(false, comments.getBooleanExtra("EXTRA_FROM_ME", false));
        controller.pause().stop().destroy();
    }

    @Test
    public void onMainTheDeviceRegistersForPushAndTheServerLearnsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The captured service intent is run by hand, since Robolectric does not execute started
        // services.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        // The id reaches the server asynchronously, so the test polls before checking its
        // "device-" prefix.
        waitFor(() -> api.user("alice123").getString("gcm_registration_id") != null);
        assertTrue(api.user("alice123").getString("gcm_registration_id").startsWith("device-"));
        controller.pause().stop().destroy();
    }
}
