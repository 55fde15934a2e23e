/*
 * Holds the shared state and helpers for a profile photo album shown in a ViewPager: the user
 * beans, the picture list, the page views and an "n/total" index label. initUI needs rootView and
 * userProfileItemBean set first, since it looks up child views in rootView and reads the picture
 * count. A page loads in two steps: requestPhotoIcon shows the small icon while the progress view
 * loads, then requestPhotoDetail loads the full picture into the detail view and switches the
 * progress view to its content. If a step fails, a click handler on the detail view retries that
 * step. removeView and OnDestroy clear the context.
 */
package com.norrovel.dating.basic.profile.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseAlbum {

    protected Context mContext;
    public ViewGroup rootView;

    public UserProfileBean userProfileBean;
    public UserProfileItemBean userProfileItemBean;
    public ViewPager vpAlbum;
    protected TextView tvIndex;
    protected boolean isHiddenPhoto;//是否私密照片
    public String type = null;
    protected boolean isNoPhoto;//是否没照片
    protected List<View> listView = new ArrayList<>();
    /**
     * Last page selected in the pager, written by PageChangeListener.
     */
    private int index = 0;

    //添加数据集合
    public List<PictureBean> listPictures = new ArrayList<>();

    protected LinearLayout lnProfileOnlineStatus;
    protected TextView tvProfileOnlineStatus;

    /**
     * Empty here; calling it on this class does nothing.
     */
    public void createView(ViewGroup view){

    }

    //删除view
    public void removeView(){
        // Detaches rootView from its parent only if it has one. rootView must be non-null.
        // getAlbumItemView and requestPhotoDetail read mContext, so they need it set again after
        // this.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null){
            viewGroup.removeView(rootView);
        }
        mContext = null;
    }

    protected void initUI() {
        vpAlbum = rootView.findViewById(R.id.vpAlbum);
        tvIndex = rootView.findViewById(R.id.tvIndex);
        vpAlbum.addOnPageChangeListener(new PageChangeListener());
        // True only when the count string is exactly "0"; a null or empty count gives false, as
        // does "3".
        isNoPhoto = !TextUtils.isEmpty(userProfileItemBean.getNumberofpictures()) &&
                userProfileItemBean.getNumberofpictures().equals("0");
        lnProfileOnlineStatus = rootView.findViewById(R.id
                .lnProfileOnlineStatus);
        tvProfileOnlineStatus = rootView.findViewById(R.id.tvProfileOnlineStatus);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Shows a one-based "n/total" label. Example: with 4 pictures, selecting page 2 shows
            // "3/4". On page 0 the label appears only when there is more than one picture; on any
            // other page it always appears.
            index = position;
            int allCount = listPictures.size();
            if (index == 0){
                if (allCount>1){
                    tvIndex.setVisibility(View.VISIBLE);
                    // index+1 is added as a number before the string concatenation begins, so page
                    // 0 gives "1/" and not "01/".
                    tvIndex.setText(index+1 + "/" + allCount);
                }else {
                    tvIndex.setVisibility(View.GONE);
                }
            }else {
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText(index+1 + "/" + allCount);
            }
        }
    }

    /**
     * Clears only the context; rootView stays attached to its parent.
     */
    public void OnDestroy(){
        mContext = null;
    }

    //下载照片墙
    protected void requestPage(String user_id){
        // Sends the photo request for user_id. The success and error callbacks are empty and
        // failure falls back to CustomCallBack's default, so listPictures is not filled here.
        RestClient.sendPhotoRequest(user_id).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean bean) {
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onError(BaseBean errorBean) {

            }
        });
    }


    public View getAlbumItemView(){
        // Inflates with no parent, so the layout params declared on the item layout's root are not
        // applied at inflation.
        return LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_album,null);
    }

    /**
     * i indexes listPictures and must be in range. When the icon URL is null or empty, the icon
     * view is hidden and the method goes straight to the full picture.
     */
    protected void requestPhotoIcon(final View mImageViewAlbumIcon, final int i, final ProgressCombineView combineView, final ImageView mImageViewAlbumDetails) {
        if (!TextUtils.isEmpty(listPictures.get(i).getIcon())) {
            BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
            bitmapDisplayConfig.setLoadingDrawable(ViewUtils.getDrawable(R.drawable.image_gray));
            bitmapDisplayConfig.setLoadFailedDrawable(ViewUtils.getDrawable(R.drawable.image_gray));
            BitmapUtils.getInstance(App.getInstance()).display(mImageViewAlbumIcon, listPictures.get(i).getIcon(), bitmapDisplayConfig, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
                    super.onLoading(container, uri, config, total, current);
                    // Called on each progress update, so the progress view stays in its loading
                    // state while the icon downloads.
                    combineView.showLoading();
                }

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    mImageViewAlbumIcon.setVisibility(View.VISIBLE);
                    mImageViewAlbumIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    // The full picture is requested only after the icon has loaded, so the icon
                    // fills the page while the larger image downloads.
                    requestPhotoDetail(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    // A failed icon does not start the detail load; tapping the detail view
                    // retries the icon, which goes on to the detail load if it succeeds.
                    mImageViewAlbumDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPhotoIcon(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
                        }
                    });
                }
            });
        } else {
            mImageViewAlbumIcon.setVisibility(View.GONE);
            requestPhotoDetail(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
        }
    }

    private void requestPhotoDetail(final View mImageViewAlbumIcon, final int i, final ProgressCombineView combineView, final ImageView mImageViewAlbumDetails) {
        BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
        // Gray placeholders are set only when the icon is null. An empty icon string reaches here
        // through requestPhotoIcon's else branch without placeholders, because "" is not null.
        if (listPictures.get(i).getIcon() == null) {
            bitmapDisplayConfig.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.image_gray));
            bitmapDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.image_gray));
        }
        BitmapUtils.getInstance(App.getInstance()).display(mImageViewAlbumDetails, listPictures.get(i).getPicture(), bitmapDisplayConfig, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                mImageViewAlbumDetails.setImageBitmap(bitmap);
                // Hides the icon once the full picture is in place and ends the loading state.
                mImageViewAlbumIcon.setVisibility(View.GONE);
                combineView.showContent();
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // setOnClickListener replaces any earlier handler on the detail view, so each tap
                // runs a single retry of this step.
                mImageViewAlbumDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPhotoDetail(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
                    }
                });
            }
        });
    }

    /**
     * -1 clears the drawable from tvIndex; any other value is treated as a drawable resource id.
     */
    public void setAlbumDrawable(int drawableId) {
        if (drawableId == -1) {
            tvIndex.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = ViewUtils.getDrawable(drawableId);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvIndex.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
