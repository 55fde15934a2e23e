package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.album.UserAlbumManager;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.List;

/**
 * The gallery's pages: each picture the viewer may see, full size. Another user's private
 * pictures, unless approved, stand behind one last page: the request page, or for a guest the
 * upgrade page. A tap on a picture closes the gallery.
 */
public class LargeAlbumWithPrivateViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<PictureBean> pictures;
    private final int shownPictures;
    private final View lockedView;
    private final Runnable dismiss;

    public LargeAlbumWithPrivateViewPagerAdapter(Context context, UserProfileBean userProfileBean, boolean isApproved,
                                                 View requestView, View upgradeView, Runnable dismiss) {
        this.context = context;
        this.dismiss = dismiss;
        pictures = UserAlbumManager.getInstance().getUserAllPictureList(userProfileBean);
        int privateCount = userProfileBean.getPrivate_pictures().size();
        boolean isMine = userProfileBean.getAccount().getUsr_id().equals(App.getCurrentUser().getUsr_id());
        if (isMine || isApproved || privateCount == 0) {
            shownPictures = pictures.size();
            lockedView = null;
        } else {
            shownPictures = pictures.size() - privateCount;
            boolean isGuest = !App.getCurrentUser().isGolden() && ViewUtils.getBoolean(R.bool.app_has_gold);
            lockedView = isGuest ? upgradeView : requestView;
        }
    }

    @Override
    public int getCount() {
        return shownPictures + (lockedView == null ? 0 : 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = lockedView;
        if (position < shownPictures) {
            SimpleDraweeView picture = new SimpleDraweeView(context);
            picture.setImageURI(pictures.get(position).getPicture());
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss.run();
                }
            });
            page = picture;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
