/*
 * Builds the profile's picture pager. createView inflates the layout, makes one page view per
 * public picture and hands the prebuilt views to a ViewPager adapter. Each page opens
 * ProfileGalleryDialog at its index, and when the gallery closes the pager jumps to the gallery's
 * last index, clamped to the album. The view registers on the event bus in createView and
 * unregisters in OnDestroy, so the two must come in pairs. Between them, gallery events refetch
 * the profile and copy its status into the bean this album shares with the gallery.
 */
package com.norrovel.dating.basic.profile.album;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.RequestPrivatePhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * The album at the top of a profile: the user's public pictures, one a page, with the "n/total"
 * counter. A tap opens the gallery at that picture, and the album follows the gallery to the
 * picture it is closed at. A member with no pictures can be asked for some. A request for the
 * private pictures, or an unblock, from the gallery reloads the profile's status.
 */
public class UserAlbum extends BaseAlbum {

    /**
     * Only the public pictures are copied into listPictures, and the page count and the counter
     * come from them.
     */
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
        EventUtils.registerEventBus(this);
        // The request button is offered only when isNoPhoto holds and the profile is not the
        // signed-in user's own. Disabling it after the first tap keeps one request per view.
        if (isNoPhoto && !userProfileItemBean.getUsr_id().equals(App.getCurrentUser().getUsr_id())) {
            final View request = rootView.findViewById(R.id.btnRequestPhotos);
            request.setVisibility(View.VISIBLE);
            request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPage(userProfileItemBean.getUsr_id());
                    request.setEnabled(false);
                }
            });
        }
        for (int i = 0; i < listPictures.size(); i++) {
            // A final copy of i is needed for the click listener, which runs after the loop has
            // moved on.
            final int position = i;
            View item = getAlbumItemView();
            requestPhotoIcon(item.findViewById(R.id.ivAlbumIcon), i, item.findViewById(R.id.pcvAlbumItem),
                    item.findViewById(R.id.ivAlbumDetails));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileGalleryDialog gallery = ProfileGalleryDialog.newInstance(position, userProfileBean);
                    gallery.mOnDismissListener = new ProfileGalleryDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(int index) {
                            // Clamping keeps the index inside the pager: with 3 pages, a gallery
                            // closed at index 4 lands on page 2, the last. Passing false skips the
                            // scroll animation.
                            vpAlbum.setCurrentItem(Math.min(index, listView.size() - 1), false);
                        }
                    };
                    gallery.show(((FragmentActivity) mContext).getSupportFragmentManager(), ProfileGalleryDialog.TAG);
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
                // Pages are the prebuilt views themselves, so the view doubles as the key and
                // isViewFromObject compares by identity.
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
        // The counter shows only for two or more pictures and starts at the first page, e.g. "1/3"
        // for three.
        if (listPictures.size() > 1) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText("1/" + listPictures.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestPrivatePhoto(RequestPrivatePhotoEvent event) {
        reloadStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnblocked(ProfileRequestPrivateAlbumEvent event) {
        reloadStatus();
    }

    /**
     * Only the status is taken from the refetched profile; the pictures and pages stay as built,
     * and a failed request changes nothing.
     */
    private void reloadStatus() {
        RestClient.getUserProfile(userProfileItemBean.getUsr_id()).enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean profile) {
                userProfileBean.setStatus(profile.getStatus());
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    @Override
    public void OnDestroy() {
        EventUtils.unregisterEventBus(this);
        super.OnDestroy();
    }
}
