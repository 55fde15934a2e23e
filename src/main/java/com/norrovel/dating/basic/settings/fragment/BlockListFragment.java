package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of the members the user blocked.
 */
public class BlockListFragment extends SettingsPageFragment {
}
