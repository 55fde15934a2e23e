/*
 * Groups a user's full profile into one object: the account row as a UserProfileItemBean, public
 * and private picture lists, the extra pictures, verification state, status, privacy settings and
 * a count of new comments. The class only holds and returns these values, and it has no logic of
 * its own.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user's complete profile, as the back end answers it.
 */
public class UserProfileBean extends BaseBean {

    private UserProfileItemBean account;
    /**
     * Both picture lists start empty rather than null, so callers can iterate them at once. They
     * stay non-null until a setter is given null.
     */
    private List<PictureBean> private_pictures = new ArrayList<>();
    /**
     * This map has no fixed shape in this class and starts as null. Callers must check for null
     * and cast each value themselves.
     */
    private Map<String, Object> extra_pictures;
    /**
     * The fields verify_status, status and account have no default and read null until set.
     */
    private VerifyStatus verify_status;
    /**
     * This is an int flag that defaults to 0 when never set.
     */
    private int verified_email;
    private List<PictureBean> pictures = new ArrayList<>();
    private StatusBean status;
    private int profile_comments_cnt_new;

    public int getProfile_comments_cnt_new() {
        return profile_comments_cnt_new;
    }

    public void setProfile_comments_cnt_new(int profile_comments_cnt_new) {
        this.profile_comments_cnt_new = profile_comments_cnt_new;
    }
    /**
     * The privacy settings start as an empty ProfilePrivacyBean, so getPrivacy returns an object
     * unless setPrivacy(null) is called.
     */
    private ProfilePrivacyBean privacy = new ProfilePrivacyBean();

    public ProfilePrivacyBean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(ProfilePrivacyBean privacy) {
        this.privacy = privacy;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public int getVerified_email() {
        return verified_email;
    }

    public void setVerified_email(int verified_email) {
        this.verified_email = verified_email;
    }

    public UserProfileItemBean getAccount() {
        return account;
    }

    public void setAccount(UserProfileItemBean account) {
        this.account = account;
    }

    public List<PictureBean> getPrivate_pictures() {
        return private_pictures;
    }

    public void setPrivate_pictures(List<PictureBean> private_pictures) {
        this.private_pictures = private_pictures;
    }

    public Map<String, Object> getExtra_pictures() {
        return extra_pictures;
    }

    public void setExtra_pictures(Map<String, Object> extra_pictures) {
        this.extra_pictures = extra_pictures;
    }

    public VerifyStatus getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(VerifyStatus verify_status) {
        this.verify_status = verify_status;
    }
}
