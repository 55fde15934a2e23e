/*
 * Shows chat message text in a TextView after passing it through HtmlEncode.EncodeCesToChars, and
 * routes avatar taps to a profile page. The click listener keeps the context, user and two flags
 * given at construction and picks the target only when tapped. Both openUserProfileActivity
 * overloads copy the same fields from either IMUser or IMUserBean into a UserProfileItemBean and
 * pass it to IntentUtils.toUserProfile.
 */
package com.norrovel.dating.message.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.IMUserBean;

import java.util.HashMap;

public class AdapterUtils {
    public static void showContent(String content, TextView textView) {
        // A null message becomes an empty string, so neither the encoder nor setText is given
        // null.
        if (null == content) {
            content = "";
        }
        content = HtmlEncode.EncodeCesToChars(content);
        textView.setText(content);
    }

    public static class OnHeadClickListener implements View.OnClickListener {
        private boolean fromMe;
        private Context context;
        private IMUser imUser;
        /**
         * When true, taps on other users' avatars are ignored; it has no effect on the user's own
         * avatar.
         */
        private boolean isShowDelete;

        public OnHeadClickListener(Context context, IMUser imUser, boolean fromMe, boolean isShowDelete) {
            this.context = context;
            this.imUser = imUser;
            this.fromMe = fromMe;
            this.isShowDelete = isShowDelete;
        }

        @Override
        public void onClick(View v) {
            // The support account has no profile page to open
            if (imUser.getUsername() != null && "support".equals(imUser.getUsername().toLowerCase())) {
                return;
            } else if (fromMe) {
                // The support check runs first, so a "support" user is skipped even if fromMe is
                // true. Otherwise the user's own avatar opens the "MyProfileActivity" page
                // whatever isShowDelete is.
                CorePageManager.getInstance().openPage(context, "MyProfileActivity", null);
            } else {
                if (isShowDelete)
                    return;
                AdapterUtils.openUserProfileActivity(context, imUser);
            }

        }
    }


    /**
     * A null user is ignored and nothing opens. The id is concatenated with "" to make a string,
     * so a userid of 42 becomes "42".
     */
    public static void openUserProfileActivity(Context context, IMUser recevierUserInfo) {
        if (null != recevierUserInfo) {
            UserProfileItemBean userItemBean = new UserProfileItemBean();
            userItemBean.setUsr_id("" + recevierUserInfo.getUserid());
            userItemBean.setUsername(recevierUserInfo.getUsername());
            userItemBean.setGender(recevierUserInfo.getGender());
            userItemBean.setCity(recevierUserInfo.getCity());
            userItemBean.setState( recevierUserInfo.getState());
            userItemBean.setCountry(recevierUserInfo.getCountry());
            userItemBean.setOnline(recevierUserInfo.getOnline());
            userItemBean.setIsGuest(recevierUserInfo.getIsGuest());
            IntentUtils.toUserProfile(context,userItemBean);
        }
    }

    /**
     * Same field mapping as the IMUser overload; a change to one should be made in both.
     */
    public static void openUserProfileActivity(Context context, IMUserBean recevierUserInfo) {
        if (null != recevierUserInfo) {
            UserProfileItemBean userItemBean = new UserProfileItemBean();
            userItemBean.setUsr_id("" + recevierUserInfo.getUserid());
            userItemBean.setUsername(recevierUserInfo.getUsername());
            userItemBean.setGender(recevierUserInfo.getGender());
            userItemBean.setCity(recevierUserInfo.getCity());
            userItemBean.setState( recevierUserInfo.getState());
            userItemBean.setCountry(recevierUserInfo.getCountry());
            userItemBean.setOnline(recevierUserInfo.getOnline());
            userItemBean.setIsGuest(recevierUserInfo.getIsGuest());
            IntentUtils.toUserProfile(context,userItemBean);
        }
    }

    public interface RefreshUI {
        void updateWinkState(boolean isWink);

        void onProfileClick();
    }

    /**
     * Static, so the map is shared by all callers for as long as the class stays loaded.
     */
    private static HashMap<String,Boolean> showTimeMap = new HashMap<String, Boolean>();


}
