/*
 * Declares string constants used as key names for stored entries, loosely grouped by feature:
 * lets-meet, rate-us, moments, lock pattern, login and pushes. As interface fields they are
 * implicitly public static final compile-time constants, so each value is copied into every class
 * that uses it, and a changed value takes effect only where callers are rebuilt. That holds for
 * joined literals too: "SetLockPatternActivity" + "_is_show" becomes the single constant
 * SetLockPatternActivity_is_show. An entry is found by its exact string, not by its field name, so
 * every value must stay distinct and unchanged for as long as data saved under it should still be
 * found.
 */
package com.norrovel.dating.lib.config;

public interface ACacheKeyConfig {
		/**
		 * Values mix styles: some carry an acache_ prefix, some repeat their field name, and some
		 * are bare words. The style has no effect; what matters is that no two strings coincide.
		 */
		String ACACHE_KEY_VERSION_CODE = "acache_key_version_code";
		String ACACHE_KEY_FILTERBEAN = "filter";
		String ACACHE_KEY_LETSMEET_STATUS = "lets_meet_status";// letsmeet 顶部switch

        String ACACHE_KEY_RETA_US_VERSION_CODE = "reta_us_version_code";
        /**
         * The 10 and 30 appear only in these names and strings; the constants hold no count or
         * limit of their own.
         */
        String ACACHE_KEY_RETA_US_10_MESSAGES = "reta_us_10_message";
        String ACACHE_KEY_RETA_US_AFTER_30 = "reta_us_after_30";
        String ACACHE_KEY_RETA_US_TIME = "reta_us_time";
		String ACACHE_KEY_SEARCH_HISTORY = "search_history";
        String ACACHE_KEY_IS_CONTACT_SYNCHRONIZED = "acache_key_is_contact_synchronized";
		String ACACHE_KEY_MOMENTS_FILTER = "moments_filter";
		String ACACHE_KEY_FIRST_LOGIN_TOAST = "first_login_toast";
		String ACACHE_KEY_FIRST_BANNER = "first_banner_day";
		String ACACHE_KEY_IS_IM_STATE = "acache_key_is_im_state";
		String ACACHE_KEY_FIRST_IN_TIME = "first_in_time";

		/**
		 * These two values repeat their own field names in upper case, unlike the lower-case keys
		 * above. Renaming the field is harmless, but changing the string is not.
		 */
		String ACACHE_KEY_MESSAGE_TIPS_SHOW = "ACACHE_KEY_MESSAGE_TIPS_SHOW";
		String ACACHE_KEY_UPDATE_SHOW = "ACACHE_KEY_UPDATE_SHOW";

		String ACACHE_KEY_CHAT_SHOW_UPGRADE_TIP = "chat_show_upgrade_tip";

        String ACACHE_KEY_FIRST_QUALITE = "acache_key_first_qualite";//是否第一次进入android

	/** 选择波波可是是男生还是女生  */
	String ACACHE_KEY_LETSMEET_CHOOSE = "letsmeet_choose";
	/** 第一次进入连环点  */
	String ACACHE_KEY_LETSMEET_ISNEWSLIDE = "letsmeet_isNewSlide";
	/** 第一次来到letsmeet 页面  */
	String ACACHE_KEY_LETSMEET_ISNEWCOMER = "letsmeet_isNewComer";
	/** 连环点 累积喜欢数  */
	String ACACHE_KEY_LETSMEET_KEY_LIKED_COUNT = "letsmeet_liked_count";
	/** 连环点累积不喜欢数  */
	String ACACHE_KEY_LETSMEET_KEY_DISLIKED_COUNT = "letsmeet_disliked_count";
	/** 连环点 累积数 */
	String ACACHE_KEY_LETSMEET_KEY_TIMES = "letsmeet_times";
	/** 第一次有 match 数 */
	String ACACHE_KEY_LETSMEET_ISNEWMATCH = "letsmeet_isNewMatch";
	/** 累积 match 数 */
	String ACACHE_KEY_LETSMEET_KEY_MATCH_COUNT = "letsmeet_match_count";
	/** 上次开连环点的时间 */
	String ACACHE_KEY_LETSMEET_KEY_TIME = "letsmeet_time";
	/** 累积， 上传喜欢失败的数据 */
	String ACACHE_KEY_LETSMEET_KEY_FAILED_DATA = "letsmeet_failed_data";
	/** 累积， 要上传喜欢的数据 */
	String ACACHE_KEY_LETSMEET_KEY_LIKE_DATA = "letsmeet_like_data";
	/** 猜拳游戏  **/
	String ACACHE_KEY_LETSMEET_GAME = "letsmeet_game";
	String ACACHE_KEY_LETSMEET_VIEW_WHO_LIKE_YOU = "letsmeet_view_who_like_you";

	/**
	 * Its field name lacks the ACACHE_KEY_ prefix, but it shares the same set of strings as the
	 * rest and follows the same uniqueness rule.
	 */
	String SHOW_ADD_PHOTO_NOTIFICATION = "show_add_photo_notification";
	/** 记录chatroom on line 状态（验证profile签成功证后，下次进到chatroom不需要再签） */
	String ACACHE_KEY_CHATROOM_ONLINE_STATE = "chatroom_online_state";

	/**Moments 上次更新Like Time*/
	String CACHE_KEY_LAST_UPDATE_LIKE_TIME = "_last_update_like_time";

	/**Moments 上次更新Comment Time*/
	String CACHE_KEY_LAST_UPDATE_COMMENT_TIME = "_last_update_commment_time";


	String ACACHE_KEY_PROFIILE_COMPLETION_TIME = "profile_completion_time";// profile  completion 时间
    /** lock pattern 页面是否显示 */
    String LOCK_IS_SHOW = "SetLockPatternActivity" + "_is_show";
	/** lock pattern password 密码 */
	String ACACHE_KEY_LOCK_PATTERN_PASSWORD = "lock_pattern_password";
	/** 是否显示下次点击Skip可以跳出弹窗*/
	String ACACHE_KEY_QUESTION_SKIP_VISIBLE = "ACACHE_KEY_QUESTION_SKIP_VISIBLE";
	/** 上次请求广播消息的ID*/
	String ACACHE_KEY_Contact_MessageID = "ACACHE_KEY_Contact_MessageID";
	/** 第一次登陆 设置设置为了首页排序 */
    String ACACHE_KEY_NEARBY_SORT = "nearby_sort";

	/**
	 * The stored string is mason_env, which shares nothing with the field name, so look for stored
	 * data by this value rather than by the name.
	 */
	String ACACHE_KEY_ENV = "mason_env";

	/**
	 * 记录在用户在退出反馈弹窗时，应该根据什么来弹框<br>
	 * 类型有/:<br>
	 * {@link FeedbackDialog#dialogType_ShowRegister}<br>
	 * {@link FeedbackDialog#dialogType_ShowLogin}
	 *
	 */
	String ACACHE_KEY_REGISTER_BEAN = "acache_key_register_bean";

	/**记录用户的举报数据*/
	String ACACHE_KEY_USER_PROFILE_REPORT = "REPORT";
	/**记录用户名和密码*/
	String ACACHE_USER_NAME = "acache_user_name";
	String ACACHE_PASS_WORD = "acache_pass_word";

	/** 记录week5之前的Friday push的日期*/
	String ACACHE_KEY_FRIDAY_PUSH_DATE = "ACACHE_KEY_FRIDAY_PUSH_DATE";
}
