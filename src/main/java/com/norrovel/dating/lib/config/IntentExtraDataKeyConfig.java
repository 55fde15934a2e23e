/*
 * Declares the key strings under which extra data is attached when one screen opens another, plus
 * two int values for the verification type. Every field is an implicit public static final
 * constant, copied into callers at compile time. A sender and its receiver agree only through the
 * exact string, so changing a value breaks any pair that is not rebuilt together, and two fields
 * sharing one value would collide.
 */
package com.norrovel.dating.lib.config;

public interface IntentExtraDataKeyConfig {
	/**
	 * messageUser, messageUserID and messageUserIsBlock share a stem but are separate keys, so a
	 * reader must ask for the exact one the sender used.
	 */
	String EXTRA_MESSAGE_USER_BEAN = "messageUser";
	String EXTRA_MESSAGE_USER_BEAN_ID = "messageUserID";
	String EXTRA_MESSAGE_USER_IS_BLOCK = "messageUserIsBlock";
	String EXTRA_IS_ALSO_VERIFY_PHOTO = "is_also_verify_photo";


	/**
	 * messageUserProfile is distinct from user_profile (EXTRA_USER_PROFILE_BEAN) and user_profiles
	 * (EXTRA_USER_PROFILE_BEANS); data put under one of them is not found under another.
	 */
	String EXTRA_MESSAGE_USER_PROFILE_BEAN = "messageUserProfile";
	String EXTRA_OPEN_LOCK_FROM_DISPATHER = "open_validate_lock_from_disppatch";
    String EXTRA_BLOG_IMGPATH = "extra_blog_imgpath";

    String EXTRA_NEED_OPEN_MAIN = "extra_need_open_main";
    String EXTRA_OPEN_IS_FROM_REGISTER = "is_from_register";

	//存在MESSAGE_CHAT，表示聊天ID
	String EXTRA_MESSAGE_ID = "message_id";
	//用来判断选择的图片应该返回到哪里去,值有EXTRA_IMPORT_PHOTO_TYPE_XXX有关，传递时候，应该传递：getClass().getSimpleName()
	String EXTRA_IMPORT_PHOTO_TYPE = "ImageSelectorCallFrom";
	String EXTRA_LOGIN_TYPE = "login_type";
	String LOGIN_TYPE_NORMAL = "login_type_normal";

	/**
	 * These import-photo keys spell their values as their own field names, so a value can be read
	 * off the name at a glance. ALBUMS_MAXNUMBER and ALBUMS_ALREADYNUMBER are separate entries.
	 */
	String EXTRA_IMPORT_PHOTO_URLS = "EXTRA_IMPORT_PHOTO_URLS";
	String EXTRA_IMPORT_PHOTO_INSTAGRAM = "EXTRA_IMPORT_PHOTO_INSTAGRAM";
	String EXTRA_IMPORT_PHOTO_RETURNURL = "EXTRA_IMPORT_PHOTO_RETURNURL";
	String EXTRA_IMPORT_PHOTO_ALBUMS = "EXTRA_IMPORT_PHOTO_ALBUMS";
	String EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER = "EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER";
	String EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER = "EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER";
	String EXTRA_MOMENTS_OUT = "EXTRA_MOMENTS_OUT";
	
	/**
	 * enter_from_notification here and notification (EXTRA_OPEN_FROM_NOTIFICATION) are different
	 * keys; a reader that checks one will not see a value set under the other.
	 */
	String EXTRA_ENTER_FROM_NOTIFICATION = "enter_from_notification";
	String EXTRA_SPARK_LIKE_ME_PAGE = "EXTRA_SPARK_LIKE_ME_PAGE";

	/** 跳去连接Facebook的activity */
	String EXTRA_START_LOGIN_SERVICE_TYPE = "EXTRA_START_LOGIN_SERVICE_TYPE";
	/**
	 * connection 页面的显示的列表<br>
	 * 类型有:<br>
	 * {@link com.norrovel.dating.lib.config.FragmentPageConfig#FRAGMENT_PAGE_BROWSE}<br>
	 * {@link com.norrovel.dating.lib.config.FragmentPageConfig#FRAGMENT_PAGE_MESSAGE}<br>
	 * {@link com.norrovel.dating.lib.config.FragmentPageConfig#FRAGMENT_PAGE_CONNECTION}<br>
	 *
	 */
	String EXTRA_CONNECTION_SHOW_PAGE = "EXTRA_CONNECTION_SHOW_PAGE";

	String EXTRA_IS_SOME_QUESTION_ANSWERED = "is_some_question_answered";

	String EXTRA_IS_NEED_SHOW_USERNAME = "EXTRA_IS_NEED_SHOW_USERNAME";

	String EXTRA_MOMENT_ID = "momentId";

	/**
	 * The int constants declared after this key are 0 for photo and 1 for income, so a new
	 * verification type needs a number that is not already taken.
	 */
	String EXTRA_VERIFY_TYPE = "verify_type";
	/** photo 验证 */
	int VERIFY_TYPE_PHOTO= 0;
    /** income 验证*/
	int VERIFY_TYPE_INCOME= 1;
    

	String EXTRA_URL = "extra_url";
	// ------------------------------公共------------------------------

	String EXTRA_USER_PROFILE_ITEM_BEAN = "user_profile_item";

	String EXTRA_USER_PROFILE_BEAN = "user_profile";

    String EXTRA_USER_PROFILE_BEANS = "user_profiles";

    /**
     * activity_profile_id, activity_id and user_profile_id (EXTRA_USER_PROFILE_ID, further down)
     * are distinct keys; each value must be read back under the same string it was put with.
     */
    String EXTRA_ACTIVITY_PROFILE_ID = "activity_profile_id";
	String EXTRA_ACTIVITY_ID = "activity_id";
	/** 用户Profile不希望显示Hidden Key*/
	String EXTRA_IS_IGNORE_PROFILE_HIDDEN = "is_ignore_profile_hidden";
	/**profile from*/
	String EXTRA_PROFILE_FROM = "profile_from";

	/** 判断是否是匹配成功后的头像 */
	String EXTRA_ACTIVITY_MATCH_GENDER = "activity_match_gender";
	String EXTRA_ACTIVITY_TYPE = "activity_type";
	String EXTRA_ACTIVITY_TIME = "activity_time";
	String EXTRA_PROFILE_BLOCKED = "profile_blocked";

	String EXTRA_ACTIVITY_IS_NEED_MENU = "activity_need_menu";
	String EXTRA_ACTIVITY_IS_NEED_TITLE = "activity_need_title";
	String EXTRA_ACTIVITY_OFFSET = "activity_offset";

	/** 是否来自于给授权访问first request */
	String EXTRA_IS_APPROVE_ACCESS = "is_approve_access";

	/** 用来传递用户点击了取消选中了那个menu的标识位 */
	String EXTRA_MENU = "extra_menu";
	/**
	 * username is a different string from intent_username in ActivityIntentConfig, so the two keys
	 * cannot be used in place of each other.
	 */
	String EXTRA_USERNAME = "username";

	String EXTRA_BLOG_ID = "extra_blog_id";
	String EXTRA_BLOG_STATE = "extra_blog_state";

	/**
	 * is_verify_photo and is_also_verify_photo (EXTRA_IS_ALSO_VERIFY_PHOTO) differ by one word and
	 * name separate flags.
	 */
	String EXTRA_IS_VERIFY_PHOTO = "is_verify_photo";
	/** connection lockpage 是否应该点击lock page上的back按钮 */
	String EXTRA_IS_BACK_TO_PATTERN_PAGE= "is_back_to_pattern_page";

	/** 一个通用的Bean */
	String EXTRA_COMMON_ARRAY_BEAN_ID = "common_array_bean_id";

	/** 设置锁屏时显示帮助页 */
	String EXTRA_SET_LOCK_PATTERN_HELP = "SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP";

	/** 跳转到对应的页面 tab*/
	String EXTRA_TARGET_PAGE= "extra_target_page";
	/**
	 * target_tab here, extra_target_page above and extra_target_open_page below are three separate
	 * keys for page targets.
	 */
	String EXTRA_TARGET_TAB = "target_tab";
	String EXTRA_REPORT_TYPE = "reportType";
	String EXTRA_REPORT_LIST = "reportList";
	String EXTRA_USER_PROFILE_ID = "user_profile_id";
	/** 进入我的profile时，滚动到指定部分 */
	String EXTRA_MY_PROFILE_NEED_SCROLL = "EXTRA_MY_PROFILE_NEED_SCROLL";
	/** 页面滚动到photo verify部分*/
	String EXTRA_MY_PROFILE_NEED_SCROLL_TO_PHOTO_VERIFY = "EXTRA_MY_PROFILE_NEED_SCROLL_TO_PHOTO_VERIFY";
	/**验证真实照片的权限获得透传的intent key type to upload */
	String PHTOT_UPLOAD_FROM_ADDPHOTOACTIVITY = "phtot_upload_from_addphotoactivity";
	/**  add photo key 来自connection*/
	String PHOTO_UPLOAD_FROM_ADD_PHOTO_ACTIVITY = "photo_upload_from_add_photo_activity";


	/**从相机选择获得路径*/
	String EXTRA_PHOTO_IS_CAPTURE ="photoIsCapture";
	/**修改照片路径*/
	String EXTRA_PHOTO_PATH ="photoUri";
	String EXTRA_OLD_PHOTO_PATH ="oldPhotoUri";
	/** 用户block状态 */
	String EXTRA_BLOCK_STATUS = "block_status";

	String EXTRA_MOMENTS_COMMENT_ID ="moments_comment_id";

	/**
	 * The group-chat keys use camel-case values except EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER, whose
	 * value repeats its field name. Both forms work as long as each value stays unique.
	 */
	String EXTRA_MESSAGE_GROUP_CHAT_LIST = "groupChatList";
	String EXTRA_MESSAGE_GROUP_CHAT_BEAN = "groupChatBean";
	String EXTRA_MESSAGE_GROUP_CHAT_NAME = "groupChatName";
	String EXTRA_MESSAGE_GROUP_CHAT_NATURAL_NAME = "groupChatNaturalName";
	String EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER= "EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER";
	/**blog退出时，应该告知详情Activity处理些什么,值为<br>
	 * {@link BlogUtils#UPDATENUM_REPLAY_ADD}回复数添加1 <br>
	 * {@link BlogUtils#UPDATENUM_REPLAY_REDUC}回复数减去1<br>
	 * {@link BlogUtils#UPDATENUM_LIKE_ADD}喜欢数添加1<br>
	 * {@link BlogUtils#UPDATENUM_LIKE_REDUC}喜欢数减去1<br>
	 * {@link BlogUtils#STATUS_CODE_EDIT_BLOG}编辑blog<br>
	 * {@link BlogUtils#STATUS_CODE_DELETE_BLOG}删除blog<br>
	 * {@link BlogUtils#STATUS_CODE_FREE_BLOG}取消屏蔽成功<br>
	 * */
	String EXTRA_BLOG_OUT = "EXTRA_BLOG_OUT";
	/**下载链接*/
	String EXTRA_DOWNLOADURL="EXTRA_DOWNLOADURL";
	/**下载链接对应的文件app名*/
	String EXTRA_DOWNLOADURL_APPNAME="EXTRA_DOWNLOADURL_APPNAME";
	/**md5 码*/
	String EXTRA_DOWNLOADURL_MD5="EXTRA_DOWNLOADURL_MD5";
	
	/**传递message内容*/
	String EXTRA_MESSAGE_BODY = "message_body";
	/** 传递message 是否是发送成功*/
	String EXTRA_MESSAGE_SENT_STATUS = "sent_status";
	
	String EXTRA_OPEN_FROM_NOTIFICATION = "notification";
	String EXTRA_OPEN_FROM = "extra_open_from";
	String EXTRA_FROM_ME = "EXTRA_FROM_ME";// 是从释放的信息进入到chat界面
	String EXTRA_MESSAGE_RATE_US = "messageRateUs";

	/** 需要底部Fragment展现的数据  showPointVariationFragment*/
	String EXTRA_NEED_FOOTER = "need_footer";
	String EXTRA_TARGET_OPEN_PAGE = "extra_target_open_page";
	/** 需要跳去menu 其他菜单的关键字  showPointVariationFragment*/
	String EXTRA_TAEGET_MENU_ITEM = "extra_taeget_menu_item";

	/**通知ID*/
	String EXTRA_NOTIFICATION_ID = "notification_id";
}
