/*
 * Loads avatars and profile photos into Fresco drawee views, choosing between a remote URL and a
 * local gender-based default image. Most public entry points pick a URL from a PictureBean (icon
 * or full picture, by target size), then hand it to setUserAvatarWithTag, setCropPicture,
 * setCropRoundPicture or setOriginPicture. Those helpers take the view's existing hierarchy, set
 * fade, placeholder, failure, background and rounding on it, and then start the load with
 * setImageURI or a controller built with the view's old controller. Remote URLs are given a width
 * query through getUrl, scaled by screen density, so the server can size the image.
 */
package com.norrovel.dating.lib.manager;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.BitmapUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.frescoView.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PhotoLoader {
    /**
     * Target sizes passed as px: getUrl multiplies them by screen density to get the requested
     * width, ResizeOptions uses them as they are, and setUserAvatar compares them against PX_300
     * to choose icon or picture.
     */
    public static final int PX_60           = 60;
    public static final int PX_100          = 100;
    public static final int PX_200          = 200;
    public static final int PX_300          = 300;
    public static final int PX_400          = 400;
    public static final int PX_500          = 500;

    /**
     * The silver background; each hierarchy gets its own instance, as Fresco requires.
     */
    private static ColorDrawable backgroundDrawable() {
        return new ColorDrawable(ViewUtils.getColor(R.color.silver));
    }

    /**
     * Appends a width parameter to the URL, joined with '&' if a query already exists and with '?'
     * otherwise. For example, with px 100 and density 2.75, width = (int) 275.0 = 275, so "a.jpg"
     * becomes "a.jpg?w=275". A null URL returns an empty string rather than throwing.
     */
    public static String getUrl(String url, int px) {
        if (url == null) {
            return "";
        } else {
            float density = ScreenUtils.getDensity(App.getInstance());
            // The cast truncates toward zero, so px 60 at density 1.33 gives 79.8, which becomes
            // 79.
            int width = (int) (px * density);
            if (url.contains("?")) {
                return url + "&w=" + width;
            } else {
                return url + "?w=" + width;
            }
        }
    }

    /**
     * Returns the square placeholder for the gender. The MustacheManager checks run in the order
     * male, female, couple, and the first match wins. A gender that matches none of them,
     * including null if the checks accept it, keeps the men's drawable chosen on the first line.
     */
    public static int getPlaceHolderAvatar(String gender, int px){
        int defaultResId = px < PX_500 ? R.drawable.svg_man : R.drawable.svg_man;
        MustacheManager mMustacheManager = MustacheManager.getInstance();
        if(mMustacheManager.getGender().isMale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_man : R.drawable.svg_man;
        }else if(mMustacheManager.getGender().isFemale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_woman : R.drawable.svg_woman;
        }else if(mMustacheManager.getGender().isCouple(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_couple : R.drawable.svg_couple;
        }
        return defaultResId;
    }

    /**
     * Same gender selection as getPlaceHolderAvatar, but it returns the circular drawable variants
     * used when the avatar is rounded.
     */
    public static int getCircelPlaceHolderAvatar(String gender, int px){
        int defaultResId = px < PX_500 ? R.drawable.svg_man_circel : R.drawable.svg_man_circel;
        MustacheManager mMustacheManager = MustacheManager.getInstance();
        if(mMustacheManager.getGender().isMale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_man_circel : R.drawable.svg_man_circel;
        }else if(mMustacheManager.getGender().isFemale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_woman_circel : R.drawable.svg_woman_circel;
        }else if(mMustacheManager.getGender().isCouple(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_couple_circel : R.drawable.svg_couple_circel;
        }
        return defaultResId;
    }

    /**
     * Defaults to a circular avatar at PX_100.
     */
    public static void setDefaultAvatar(SimpleDraweeView view, String gender) {
        setDefaultAvatar(view, gender, true, PX_100);
    }


    /**
     * Shows the local gender default without any network request. It mutates the view's current
     * hierarchy, so a rounding setting from an earlier circle call stays in place when isCircle is
     * false, because that branch never resets it.
     */
    public static void setDefaultAvatar(SimpleDraweeView view, String gender, boolean isCircle, int px) {
        int defaultResId = px < PX_500 ? R.drawable.svg_man : R.drawable.svg_man;
        MustacheManager mMustacheManager = MustacheManager.getInstance();
        if(mMustacheManager.getGender().isMale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_man : R.drawable.svg_man;
        }else if(mMustacheManager.getGender().isFemale(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_woman : R.drawable.svg_woman;
        }else if(mMustacheManager.getGender().isCouple(gender)){
            defaultResId = px < PX_500 ? R.drawable.svg_couple : R.drawable.svg_couple;
        }

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // The circle branch sets a circular placeholder but sets the image resource to the square
        // gender drawable chosen above, so both are configured on the view.
        if(isCircle) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            hierarchy.setRoundingParams(roundingParams);
            hierarchy.setPlaceholderImage(getCircelPlaceHolderAvatar(gender,px));
            view.setImageResource(defaultResId);
            view.setHierarchy(hierarchy);
        }else {
            hierarchy.setBackgroundImage(backgroundDrawable());
            hierarchy.setPlaceholderImage(getPlaceHolderAvatar(gender,px));
            view.setHierarchy(hierarchy);
            view.setImageURI(Uri.parse(""));
        }
    }

    public static void setImage(SimpleDraweeView view,@DrawableRes int drawableResource){

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(view.getResources());
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);
        view.setHierarchy(hierarchy);


        view.setImageURI(Uri.parse("res://"+view.getContext().getPackageName()+"/"+drawableResource));
    }

    /**
     * Loads the signed-in user's own first profile picture as a circle.
     */
    public static void setMyAvatar(SimpleDraweeView view){
        setMyAvatar(view,null,true);
    }

    public static void setMyAvatar(SimpleDraweeView view,boolean isCircle){
        setMyAvatar(view,null,isCircle);
    }

    /**
     * The url argument is only stored as a view tag under R.id.pic_tag when non-empty; the image
     * actually loaded always comes from the current user's first picture. The chained getters
     * expect App.getCurrentUser() and its profile info to be non-null.
     */
    public static void setMyAvatar(@NonNull SimpleDraweeView view, String url, boolean isCircle) {
        if (!TextUtils.isEmpty(url)) {
            view.setTag(R.id.pic_tag, url);
        }

        String picture = null;
        if(App.getCurrentUser().getComplete_profile_info().getPictures() != null &&
                App.getCurrentUser().getComplete_profile_info().getPictures().size() >= 1) {
            if (App.getCurrentUser().getComplete_profile_info().getPictures().get(0).getPicture() != null) {
                picture = App.getCurrentUser().getComplete_profile_info().getPictures().get(0).getPicture();
            }
        }

        // Only a non-empty string that URLUtil accepts as a URL is loaded; anything else falls
        // back to the gender default at PX_100.
        if (!TextUtils.isEmpty(picture) && URLUtil.isValidUrl(picture)) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setBackgroundImage(backgroundDrawable());
            hierarchy.setPlaceholderImage(getPlaceHolderAvatar(App.getCurrentUser().getGender(), PX_100));
            hierarchy.setFailureImage(R.drawable.svg_man);

            // Existing rounding params are reused when present, so a view that was rounded before
            // keeps those settings and only gains round-as-circle when isCircle is true.
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if(roundingParams == null){
                roundingParams = new RoundingParams();
            }
            if(isCircle) {
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
                hierarchy.setPlaceholderImage(getCircelPlaceHolderAvatar(App.getCurrentUser().getGender(), PX_100));
            }
            view.setHierarchy(hierarchy);
            // The requested width is PX_100 scaled by density, for example "?w=300" at density
            // 3.0.
            view.setImageURI(PhotoLoader.getUrl(picture, PX_100));
        } else {
            setDefaultAvatar(view, App.getCurrentUser().getGender(), isCircle, PX_100);
        }
    }

    /**
     * These three overloads pass px 0, which setUserAvatarWithTag turns into PX_100, and always
     * round as a circle without grayscale.
     */
    public static void setUserAvatar(@NonNull SimpleDraweeView view, String gender, String url) {
        setUserAvatarWithTag(view, gender, url, 0, true, "", false);
    }

    public static void setUserAvatar(@NonNull SimpleDraweeView view, String gender, String url, String userName) {
        setUserAvatarWithTag(view, gender, url, 0, true, userName, false);
    }


    public static void setUserAvatar(SimpleDraweeView view, String gender, int px, String url) {
        setUserAvatarWithTag(view, gender, url, px, true, "", false);
    }

    /**
     * Central avatar loader. Checks run in this order: px fallback, reserved support user names, a
     * valid remote URL, and otherwise the gender default. The method does not set any view tag.
     */
    public static void setUserAvatarWithTag(@NonNull SimpleDraweeView view, String gender, String url, int px, boolean isCirle, String userName, boolean needBlackWhite) {


        if(view != null){


            // Zero or negative px becomes PX_100, so the later width query and resize options are
            // never built from a size of zero.
            if(px <= 0){
                px = PX_100;
            }
            // The user name comparison ignores case, and a null userName matches none of the
            // names, because equalsIgnoreCase(null) returns false. These bundled images bypass
            // Fresco's request setup and the hierarchy changes below.
            if ("support".equalsIgnoreCase(userName)) {
                view.setImageResource(R.drawable.support_avatar);
            }
            else if ("LiveSupport".equalsIgnoreCase(userName)) {
                view.setImageResource(R.drawable.livesupport_avatar);
            }
            else if ("MMCounselor".equalsIgnoreCase(userName)) {
                view.setImageResource(R.drawable.mm_counselor_avatar);
            }
            else if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {

                if(px < 1){
                    px = PX_100;
                }
                GenericDraweeHierarchy hierarchy = view.getHierarchy();

                hierarchy.setFadeDuration(300);
                hierarchy.setBackgroundImage(backgroundDrawable());

                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                // The square placeholder is set first; when isCirle is true, it is replaced a few
                // lines below by the circular variant.
                hierarchy.setPlaceholderImage(getPlaceHolderAvatar(gender, px), ScalingUtils.ScaleType.CENTER_CROP);

                // The server is asked for px multiplied by density, while ResizeOptions asks
                // Fresco to downsample toward px by px. With px 100 at density 2.0, the query is
                // w=200 and the resize target is 100×100.
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getUrl(url, px)))
                        .setResizeOptions(new ResizeOptions(px, px));

                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if(roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                if(isCirle) {
                    roundingParams.setRoundAsCircle(true);
                    hierarchy.setRoundingParams(roundingParams);
                    hierarchy.setPlaceholderImage(getCircelPlaceHolderAvatar(gender, px), ScalingUtils.ScaleType.CENTER_CROP);
                }
                // The hierarchy is applied before the controller, so the placeholder and rounding
                // are already set when the request starts.
                view.setHierarchy(hierarchy);
                // Grayscale is applied as a Fresco postprocessor from BitmapUtil on the decoded
                // bitmap. Both branches pass the old controller, so Fresco can reuse it, and both
                // allow tap-to-retry.
                if(needBlackWhite) {
                    imageRequestBuilder.setPostprocessor(BitmapUtil.getBlackWhitePostprocessor());

                    ImageRequest imageRequest = imageRequestBuilder.build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setTapToRetryEnabled(true)
                            .setOldController(view.getController())
                            .build();
                    view.setController(controller);
                }else {
                    ImageRequest imageRequest = imageRequestBuilder.build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setTapToRetryEnabled(true)
                            .setOldController(view.getController())
                            .build();
                    view.setController(controller);
                }
            } else {
                // With no usable URL, the px that was already normalized and the same rounding
                // flag carry over to the local default.
                setDefaultAvatar(view, gender, isCirle, px);
            }
        }
    }

    /**
     * Uses px 0, which selects the icon-first path and later becomes PX_100.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, PictureBean pictureBean) {
        setUserAvatar(view, gender, pictureBean, 0, true);
    }

    public static void setUserAvatar(SimpleDraweeView view, String gender, PictureBean pictureBean, boolean isCircle) {
        setUserAvatar(view, gender,  pictureBean, 0, isCircle);
    }

    /**
     * Picks the source by target size. At px 300 or more the full picture is preferred over the
     * icon. Below 300, including the default 0, the icon is preferred over the full picture, which
     * gets its width from setUserAvatarWithTag. Both null and empty fields are skipped, and if nothing is
     * found the URL stays null, which leads to the gender default.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, PictureBean pictureBean, int px, boolean isCircle) {
        String url = null;
        if (px >= PX_300) {
            if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
                url = pictureBean.getPicture();
            } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
                url = pictureBean.getIcon();
            }
        } else {
            if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
                url = pictureBean.getIcon();
            } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
                url = pictureBean.getPicture();
            }
        }
        setUserAvatarWithTag(view, gender, url, px, isCircle, "", false);
    }

    /**
     * Uses the same size-based choice between icon and picture as the five-argument overload, and
     * additionally forwards needBlackWhite so the grayscale postprocessor can be applied.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, PictureBean pictureBean, int px, boolean isCircle , boolean needBlackWhite) {
        String url = null;
        if (px >= PX_300) {
            if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
                url = pictureBean.getPicture();
            } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
                url = pictureBean.getIcon();
            }
        } else {
            if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
                url = pictureBean.getIcon();
            } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
                url = pictureBean.getPicture();
            }
        }
        setUserAvatarWithTag(view, gender, url, px, isCircle, "", needBlackWhite);
    }

    /**
     * Prefers the full picture over the icon whatever px is, and always rounds as a circle.
     */
    public static void setBigUserAvatar(SimpleDraweeView view, String gender, PictureBean pictureBean, int px) {
        String url = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            url = pictureBean.getPicture();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            url = pictureBean.getIcon();
        }
        setUserAvatarWithTag(view, gender, url, px, true, "", false);
    }

    /**
     * Square crop at PX_100 with no controller listener.
     */
    public static void setCropPictureSmall(SimpleDraweeView view, String picture,Drawable defaultDrawable) {
        setCropPicture(view, picture, PX_100, null, defaultDrawable);
    }

    /**
     * Prefers the icon over the full picture because the target is small. The type argument is not
     * read.
     */
    public static void setCropPictureSmall(final SimpleDraweeView view, PictureBean pictureBean, final Drawable defaultDrawable, final String type) {
        String picture = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            picture = pictureBean.getIcon();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            picture = pictureBean.getPicture();
        }
        setCropPicture(view, picture, PX_100, null, defaultDrawable);
    }

    /**
     * Same as the small variant but at PX_400, with an optional listener that routes the load
     * through a built controller.
     */
    public static void setCropPictureMedium(SimpleDraweeView view, String url,BaseControllerListener baseControllerListener,Drawable defaultDrawable){
        setCropPicture(view, url, PX_400,baseControllerListener,defaultDrawable);
    }

    /**
     * Loads the full picture, falling back to the icon, at PX_400 with a listener that retries
     * once. On failure, the listener calls setCropPicture again with the same URL and no listener,
     * so a second failure shows the failure drawable instead of looping.
     */
    public static void setCropPictureMediumUntilShow(final SimpleDraweeView view, PictureBean pictureBean,final Drawable defaultDrawable){
        String picture = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            picture = pictureBean.getPicture();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            picture = pictureBean.getIcon();
        }
        final String imageUrl = picture;
        BaseControllerListener listener = new BaseControllerListener(){
            @Override
            public void onFailure(String id, Throwable throwable) {
                setCropPicture(view, imageUrl,  PX_400, null, defaultDrawable);
            }

            @Override
            public void onIntermediateImageFailed(String id,
                                                  Throwable throwable) {
                setCropPicture(view, imageUrl,  PX_400, null, defaultDrawable);
            }
        };
        setCropPicture(view, picture,  PX_400, listener, defaultDrawable);
    }

    /**
     * Picture-first selection at PX_400 with no listener, so the load uses setImageURI directly.
     */
    public static void setCropPictureMedium(SimpleDraweeView view, PictureBean pictureBean,final Drawable defaultDrawable){
        String url = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            url = pictureBean.getPicture();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            url = pictureBean.getIcon();
        }
        setCropPicture(view, url, PX_400 , null, defaultDrawable);
    }

    /**
     * Same picture-first selection as setCropPictureMedium, but it goes through
     * setCropRoundPicture, which uses rounded corners and no silver background.
     */
    public static void setCropRoundPictureMedium(SimpleDraweeView view, PictureBean pictureBean,final Drawable defaultDrawable){
        String url = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            url = pictureBean.getPicture();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            url = pictureBean.getIcon();
        }
        setCropRoundPicture(view, url, PX_400 , null, defaultDrawable);
    }

    /**
     * Shared square-crop loader. A null defaultDrawable is replaced by the profile head background
     * color, which is used as both placeholder and failure image.
     */
    private static void setCropPicture(SimpleDraweeView view, String picture, @NonNull Integer px, BaseControllerListener baseControllerListener,final Drawable defaultDrawable){
        Drawable defaultDrawableSetting= defaultDrawable;
        if(defaultDrawable==null)
            defaultDrawableSetting = view.getResources().getDrawable(R.color.userprofiel_head_background);
        // An empty or null URL only sets the view background; the hierarchy and controller are
        // left as they were.
        if (TextUtils.isEmpty(picture)) {
            view.setBackgroundDrawable(defaultDrawableSetting);
        } else {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(defaultDrawableSetting);
            hierarchy.setFailureImage(defaultDrawableSetting);
            hierarchy.setBackgroundImage(backgroundDrawable());

            view.setHierarchy(hierarchy);

            // A listener can only be attached through a controller, so that path builds one that
            // passes the old controller for reuse; without a listener, setImageURI is used.
            if(baseControllerListener!=null){
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(baseControllerListener)
                        .setTapToRetryEnabled(true)
                        .setOldController(view.getController())
                        .setUri(Uri.parse(getUrl(picture, px)))
                        .build();
                view.setController(controller);
            }else
                view.setImageURI(getUrl(picture, px));
        }
    }

    /**
     * Chooses the full picture first and the icon second, then loads it without a width query.
     */
    public static void setOriginPicture(SimpleDraweeView view, PictureBean pictureBean, Drawable defaultDrawable) {
        String picture = null;
        if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getPicture())) {
            picture = pictureBean.getPicture();
        } else if (pictureBean != null && !TextUtils.isEmpty(pictureBean.getIcon())) {
            picture = pictureBean.getIcon();
        }
        setOriginPicture(view, picture, defaultDrawable);
    }

    /**
     * Loads the URL as given, with no width parameter and no resize options. A null
     * defaultDrawable becomes a transparent color. The silver background is added only when a
     * hierarchy has to be built because the view had none; an existing hierarchy keeps its own
     * background.
     */
    public static void setOriginPicture(SimpleDraweeView view, String picture, Drawable defaultDrawable) {
        Drawable defaultDrawableSetting = defaultDrawable;
        if(defaultDrawable == null) defaultDrawableSetting = view.getResources().getDrawable(R.color.transparent);
        if (picture != null && !"".equals(picture)) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();

            if(hierarchy == null) {
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(view.getResources());
                hierarchy = builder
                        .setFadeDuration(300)
                        .setPlaceholderImage(defaultDrawableSetting)
                        .setFailureImage(defaultDrawableSetting)
                        .setBackground(backgroundDrawable())
                        .build();
            }else {
                hierarchy.setFadeDuration(300);
                hierarchy.setPlaceholderImage(defaultDrawableSetting);
                hierarchy.setFailureImage(defaultDrawableSetting);
            }
            view.setHierarchy(hierarchy);
            view.setImageURI(picture);
        } else {
            view.setBackgroundDrawable(defaultDrawableSetting);
        }
    }

    /**
     * Zoomable variant: it always requests PX_500, which sets both the density-scaled width query
     * and the resize target, and it uses a crack image centered inside as the failure image. The
     * defaultDrawable is used only when the URL is null or empty, as the view background; no
     * placeholder is set here.
     */
    public static void setOriginPicture(ZoomableDraweeView view, String picture, Drawable defaultDrawable){
        Drawable defaultDrawableSetting = defaultDrawable;
        if(defaultDrawable == null) defaultDrawableSetting = view.getResources().getDrawable(R.color.transparent);
        if (picture != null && !"".equals(picture)) {
            int px = PX_500;
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getUrl(picture, px)))
                    .setResizeOptions(new ResizeOptions(px, px)).build();

            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setFailureImage(R.drawable.image_crack_in_details, ScalingUtils.ScaleType.CENTER_INSIDE);

            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(true)
                    .setOldController(view.getController())
                    .build();

            // The hierarchy is set before the controller so the failure image is in place when the
            // request runs.
            view.setHierarchy(hierarchy);
            view.setController(controller);
        } else {
            view.setBackgroundDrawable(defaultDrawableSetting);
        }
    }

    /**
     * Works like setCropPicture, but it rounds corners and does not add the silver background.
     */
    private static void setCropRoundPicture(SimpleDraweeView view, String picture, @NonNull Integer px, BaseControllerListener baseControllerListener,final Drawable defaultDrawable) {
        Drawable defaultDrawableSetting= defaultDrawable;
        if (defaultDrawable == null){
            defaultDrawableSetting = view.getResources().getDrawable(R.color.userprofiel_head_background);
        }
        if (TextUtils.isEmpty(picture)) {
            view.setBackgroundDrawable(defaultDrawableSetting);
        } else {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(defaultDrawableSetting);
            hierarchy.setFailureImage(defaultDrawableSetting);
            // fromCornersRadius takes a radius in pixels, so the corners are 10 px regardless of
            // screen density. This replaces any rounding the view had before, including circle
            // rounding.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(10);
            hierarchy.setRoundingParams(roundingParams);
            view.setHierarchy(hierarchy);
            if (baseControllerListener != null) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(baseControllerListener)
                        .setTapToRetryEnabled(true)
                        .setOldController(view.getController())
                        .setUri(Uri.parse(getUrl(picture, px)))
                        .build();
                view.setController(controller);
            } else
                view.setImageURI(getUrl(picture, px));
        }
    }
}
