package com.norrovel.dating.basic.profile.album;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.widget.ProgressCombineView;

/**
 * The album at the top of a profile: the user's public pictures, one a page, with the "n/total"
 * counter. A tap opens the gallery at that picture.
 */
public class UserAlbum extends BaseAlbum {

    public UserAlbum(Context context, UserProfileBean userProfileBean) {
        mContext = context;
        this.userProfileBean = userProfileBean;
        userProfileItemBean = userProfileBean.getAccount();
        listPictures.addAll(userProfileBean.getPictures());
    }

    @Override
    public void createView(ViewGroup view) {
        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_user_album, view, false);
        view.addView(rootView);
        initUI();
        for (int i = 0; i < listPictures.size(); i++) {
            final int position = i;
            View item = getAlbumItemView();
            requestPhotoIcon(item.findViewById(R.id.ivAlbumIcon), i, (ProgressCombineView) item.findViewById(R.id.pcvAlbumItem),
                    (ImageView) item.findViewById(R.id.ivAlbumDetails));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileGalleryDialog.newInstance(position, userProfileBean)
                            .show(((FragmentActivity) mContext).getSupportFragmentManager(), ProfileGalleryDialog.TAG);
                }
            });
            listView.add(item);
        }
        vpAlbum.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return listView.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(listView.get(position));
                return listView.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        if (listPictures.size() > 1) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText("1/" + listPictures.size());
        }
    }
}
