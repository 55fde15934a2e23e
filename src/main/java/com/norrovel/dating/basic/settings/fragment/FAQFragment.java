package com.norrovel.dating.basic.settings.fragment;

/**
 * The settings page of the frequently asked questions.
 */
public class FAQFragment extends SettingsPageFragment {
}
