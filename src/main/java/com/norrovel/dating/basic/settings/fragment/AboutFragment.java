package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of what the app is.
 */
public class AboutFragment extends SettingsPageFragment {
}
