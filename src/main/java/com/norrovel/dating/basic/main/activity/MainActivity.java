package com.norrovel.dating.basic.main.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gcm.GCMRegistrar;
import com.norrovel.dating.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.google.gcm.GCMMessageConstant;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

/**
 * The page "Main": the app's home after sign-in, where notifications lead. Of its menu items it
 * holds the messages, which it shows whatever "extra_taeget_menu_item" asks for; its toolbar menu
 * leads to my profile and the settings. A notification of a chat message opens that chat. Here,
 * after sign-in, the device registers with its push service.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends ToolbarActivity {

    MainMenuItemEnum menuItem;
    private Bundle notification;

    @Override
    protected void getExtraData() {
        menuItem = (MainMenuItemEnum) getIntent().getSerializableExtra("extra_taeget_menu_item");
        notification = getIntent().getBundleExtra(GCMMessageConstant.BUNDLE_EXTRA);
    }

    @Override
    protected void initUI() {
        GCMRegistrar.register(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMainContent, new ConversationFragment()).commitAllowingStateLoss();
        if (notification != null && notification.getInt(GCMMessageConstant.MESSAGE_TYPE) == GCMMessageConstant.MESSAGE_TYPE_MESSAGE) {
            Bundle bundle = new Bundle();
            bundle.putInt(IntentExtraDataKeyConfig.EXTRA_MESSAGE_USER_BEAN_ID, notification.getInt(GCMMessageConstant.MESSAGE_USER_ID));
            bundle.putBoolean("is_show_keyboard", false);
            openPage(ActivityIntentConfig.ACTIVITY_MESSAGE_CHAT, bundle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_profile) {
            openPage(ActivityIntentConfig.ACTIVITY_INTENT_MY_PROFILE);
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            openPage(ActivityIntentConfig.ACTIVITY_INTENT_SETTINGS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
