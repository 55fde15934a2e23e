package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of the accounts connected with this one.
 */
public class ConnectionsFragment extends SettingsPageFragment {
}
