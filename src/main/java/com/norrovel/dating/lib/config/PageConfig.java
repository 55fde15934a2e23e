/*
 * Declares int codes named for settings entries, written in a mix of hex and decimal. All eighteen
 * values differ, and the decimal ones fill gaps in the hex run: 260 is 0x104 and 262 is 0x106,
 * while 0x213 is 531. A new code must avoid every existing number.
 */
package com.norrovel.dating.lib.config;

public interface PageConfig {
		/** About 进入到 Version的标记位 */
		int EXTRA_SETTINGS_ABOUT = 0x105;
		int EXTRA_SETTINGS_OPTIONS = 0x101;
    /** 设置中- 屏蔽人员 点击进入私信页面 */
		int EXTRA_SETTINGS_BLOCKED_MEMBER = 0x103;
		int EXTRA_SETTINGS_NOTIFICATION = 0x102;

		int EXTRA_SETTINGS_FEEDBACK = 276;
		int EXTRA_SETTINGS_PRIVACY = 260;
		int EXTRA_SETTINGS_USERNAME = 275;
		int EXTRA_SETTINGS_WEB_VIEW = 274;
		int EXTRA_SETTINGS_PASSWORD = 262;
		int EXTRA_SETTINGS_EMAIL = 0x107;
	int EXTRA_SETTINGS_ACCOUNT = 0x108;
		int EXTRA_SETTINGS_FAQ = 277;
	int EXTRA_SETTINGS_CONNECTIONS = 0x109;

		int EXTRA_SETTINGS_DAST = 279;
		int EXTRA_SETTINGS_CUSTOM_URL = 278;
		int EXTRA_SETTINGS_NONE = 0x213;//什么都不用做
		/** 服务协议 */
	int EXTRA_SETTINGS_SERVICE_AGREEMENT = 272;
	int EXTRA_SETTINGS_PRIVACY_POLICY = 273;
}
