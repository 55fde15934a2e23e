/*
 * Declares string constants passed between activities, mostly short screen-style names such as
 * Login, Register or Chat. As interface fields they are implicit public static final constants
 * inlined at each use, so a new value reaches only callers that are recompiled. Matching is by the
 * exact string, so each value must stay unique: UserProfile, UserProfileActivity and
 * intent_username are three different keys.
 */
package com.norrovel.dating.lib.config;

/**
 * activity之间传递的值
 */
public interface ActivityIntentConfig {
	String ACTIVITY_INTENT_VERIFY_PREVIEW = "ActivityVerifyPreview";
	String ACTIVITY_INTENT_FILTER_BEAN = "filter_bean";
	String ACTIVITY_INTENT_LETSMEET_MATCH = "LetsmeetMatch";

	String ACTIVITY_INTENT_REPORT = "ActivityReport";
	String ACTIVITY_INTENT_COMMENTS = "ActivityCommentList";
    String ACTIVITY_INTENT_SHOW_YEAR = "ShowYear";
	
	//用户消息通知回调activity
	String ACTIVITY_INTENT_ACTIVITY_NOTIFICATIONS = "ActivityNotification";
	String ACTIVITY_INTENT_ACTIVITY_CHATROOMSETTING = "ChatroomSettingActivity";
	String ACTIVITY_INTENT_USER_PROFILE = "UserProfile";
	String ACTIVITY_INTENT_USERNAME = "intent_username";
	String ACTIVITY_INTENT_IMAGE_SELECTOR = "ImageSelector";
	/**
	 * Its name lacks the INTENT_ part that its neighbours carry, but it belongs to the same set of
	 * strings and follows the same uniqueness rule.
	 */
	String ACTIVITY_MESSAGE_CHAT = "Chat";
	/**
	 * Feedback and feedback_topic differ in case and suffix; keep both exactly as written, because
	 * Java string comparison is case-sensitive.
	 */
	String ACTIVITY_INTENT_FEEDBACK = "Feedback";
	String ACTIVITY_INTENT_FEEDBACK_TOPIC = "feedback_topic";

    /** 是否同意公司获取Email的权利 */
    String ACTIVITY_INTENT_IS_EMAIL_REQUESTED = "is_email_requested";

    /** 根据该值跳出出当前activity的位置，即关闭触发那个activity*/
	String ACTIVITY_INTENT_ISBELONG_ADVICE = "isbelong_advice";

	/**  是否同意使用Facebook 登陆 */
	String ACTIVITY_INTENT_IS_AGREED_USE_FACEBOOK_LOGIN = "is_use_facebook_login";
	/** 用户进到LOCK 页面上传 seting lock action */
	String ACTIVITY_INTENT_SET_LOCK_PATTERN = "SetLockPattern";
	/**用户进到LOCK 页面上传 Validate lock */
	String ACTIVITY_INTENT_VALIDATE_LOCK_PATTERN = "ValidateLockPattern";
	/** Faq 中进 - 未回答Support*/
	String ACTIVITY_INTENT_PROFILE_QUESTION = "ProfileQuestion";
	/** 查看用户资料 */
	String ACTIVITY_INTENT_USERPROFILE_ACTIVITY = "UserProfileActivity";
	/** 显示MomentsActivity */
	String ACTIVITY_INTENT_MOMENTS_ACTIVITY = "MomentsActivity";
	/** 显示BlogDetails */
	String ACTIVITY_INTENT_BLOG_DETAILS = "BlogDetailsActivity";
	/** 显示OtherUserBlogActivity */
	String ACTIVITY_INTENT_OTHER_USER_BLOG_ACTIVITY = "OtherUserBlogActivity";
	/** 显示Setting */
	String ACTIVITY_INTENT_SETTINGS = "Settings";
	/** 显示ManageAccess */
	String ACTIVITY_INTENT_MANAGE_ACCESS = "ManageAccess";

	// ------------------------------公共------------------------------
	String ACTIVITY_INTENT_ABOUT_CONTENT = "SettingAboutContent";
	String ACTIVITY_INTENT_SPLASH = "Splash";// 启动页
	String ACTIVITY_INTENT_START_PAGE = "StartPage";// 开始页
	String ACTIVITY_INTENT_FORGOT_PSW = "ForgotPsw";
	String ACTIVITY_INTENT_LOGIN = "Login";
	String ACTIVITY_INTENT_REGISTER = "Register";
	/**
	 * Upgrade and UpgradeWeb differ only by a suffix; a whole-string comparison keeps them apart,
	 * so neither may be shortened to match the other.
	 */
	String ACTIVITY_INTENT_UPGRADE = "Upgrade";
	String ACTIVITY_INTENT_UPGRADE_WEB = "UpgradeWeb";
	String ACTIVITY_INTENT_PURCHASE = "Purchase";
	
	// ------------------------------首页------------------------------
	// intent传参数
	String ACTIVITY_INTENT_MAIN_INTERFACE = "Main";

    // ------------------------------问答------------------------------
    String ACTIVITY_INTENT_QUESTION = "Question";


    /** Profile 中登录相机 */
	String ACTIVITY_INTENT_MY_PROFILE = "MyProfileActivity";



	// ------------------------------Fav------------------------------
	String ACTIVITY_INTENT_FAV = "Fav";
}
