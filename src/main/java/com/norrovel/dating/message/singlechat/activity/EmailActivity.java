package com.norrovel.dating.message.singlechat.activity;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.message.R;

/**
 * An e-mail of the chat ("email_id", "is_receiver"), in its plainest form: its title.
 */
@BindLayoutById(layoutId = "activity_verify")
public class EmailActivity extends ToolbarActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.EMAIL);
    }
}
