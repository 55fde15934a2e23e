package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of the change of the username.
 */
public class UsernameChangeFragment extends SettingsPageFragment {
}
