package com.norrovel.dating.basic.main.activity;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * The page "Main": the app's home after sign-in, where notifications lead.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends ToolbarActivity {
}
