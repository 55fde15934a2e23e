/*
 * A single shared instance with no state of its own; each call builds a new list from the profile
 * it is given.
 */
package com.norrovel.dating.basic.profile.album;

import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's pictures in album order: the public ones, then the private ones, marked private.
 */
public class UserAlbumManager {

    private static final UserAlbumManager instance = new UserAlbumManager();

    public static UserAlbumManager getInstance() {
        return instance;
    }

    /**
     * Each private picture gets its private flag set before it is appended, so callers can tell
     * the two parts apart in the merged list.
     */
    public List<PictureBean> getUserAllPictureList(UserProfileBean userProfileBean) {
        List<PictureBean> pictures = new ArrayList<>(userProfileBean.getPictures());
        for (PictureBean picture : userProfileBean.getPrivate_pictures()) {
            picture.setPrivate(true);
            pictures.add(picture);
        }
        return pictures;
    }
}
