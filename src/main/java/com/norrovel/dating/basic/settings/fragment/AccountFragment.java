package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of the account's settings.
 */
public class AccountFragment extends SettingsPageFragment {
}
