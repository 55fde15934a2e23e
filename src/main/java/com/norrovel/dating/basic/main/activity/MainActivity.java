package com.norrovel.dating.basic.main.activity;

import com.norrovel.dating.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

/**
 * The page "Main": the app's home after sign-in, where notifications lead. Of its menu items it
 * holds the messages, which it shows whatever "extra_taeget_menu_item" asks for.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends ToolbarActivity {

    MainMenuItemEnum menuItem;

    @Override
    protected void getExtraData() {
        menuItem = (MainMenuItemEnum) getIntent().getSerializableExtra("extra_taeget_menu_item");
    }

    @Override
    protected void initUI() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMainContent, new ConversationFragment()).commitAllowingStateLoss();
    }
}
