/*
 * Declares string names for fragment pages as implicit public static final constants that are
 * inlined into callers. The values must stay distinct; for example, Moments and AllMoments are
 * separate pages.
 */
package com.norrovel.dating.lib.config;

public interface FragmentPageConfig {

	/**
	 * Browse, Message and Connection are listed in IntentExtraDataKeyConfig as the values that
	 * EXTRA_CONNECTION_SHOW_PAGE can carry.
	 */
	String FRAGMENT_PAGE_BROWSE = "Browse";
	String FRAGMENT_PAGE_MESSAGE = "Message";
	String FRAGMENT_PAGE_CONNECTION = "Connection";
	String FRAGMENT_PAGE_MY_PROFILE = "MyProfile";
	String FRAGMENT_PAGE_MY_BLOG = "MyBlog";
	String FRAGMENT_PAGE_MOMENTS = "Moments";
	String FRAGMENT_PAGE_USER_SUSPENDED = "UserSuspended";
	String FRAGMENT_PAGE_SETTING = "Setting";
	String FRAGMENT_PAGE_SEARCH = "Search";
	String FRAGMENT_PAGE_MOMENT = "AllMoments";
	String FRAGMENT_PAGE_LETSMEET = "LetsMeet";
	String FRAGMENT_PAGE_BLOG_MAIN = "BlogMain";
	String FRAGMENT_PAGE_BLOG_MOSTRECENT = "BlogMostRecent";
	String FRAGMENT_PAGE_BLOG_MOSTACTIVE = "BlogMostActive";
	String FRAGMENT_PAGE_BLOG_ALL = "BlogAll";

	String FRAGMENT_PAGE_LUXURY_SHOW = "LuxuryShow";

	/** 附近交友 */
	String FRAGMENT_NEARBY = "NearByFragment";
	/** 聊天室 */
	String FRAGMENT_PAGE_CHAT_ROOM = "Chatroom";
	String FRAGMENT_USER_PROFILE="UserProfileFragment";
}
