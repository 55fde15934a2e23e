/*
 * Binds one outgoing image message into a chat list row. get reuses or inflates
 * item_message_image_send and maps the send state onto the resend, tip and progress views as the
 * text row does. It also handles -1 as success and -7 as in progress. It then loads msg.getBody()
 * as an image URI through Fresco, using a non-rounded hierarchy and an upload placeholder. Tapping
 * the photo builds a picture list from the whole msgList and opens MessageGalleryDialog at this
 * message's index; a long press opens recall when the resource flag is on. A layout listener,
 * attached once per inflated row, keeps a cover view at the photo's measured size.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.listener.ImageLoadListener;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.dialog.MessageGalleryDialog;
import com.norrovel.dating.message.manager.ErrorInfoManager;
import com.norrovel.dating.message.model.ErrorInfoBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;
import com.norrovel.dating.message.popupwindow.RecallPopupWindow;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.util.IMTool;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class SentImageAdapter {
    /**
     * A FragmentActivity is required because the gallery dialog is shown through
     * getSupportFragmentManager.
     */
    private FragmentActivity context;
    private IMUser userInfo;
    private Msg msg;
    private View convertView;
    /**
     * The conversation's message list. It is read only when the photo is tapped, to build the
     * gallery, so its contents at click time decide the pictures and the index.
     */
    private List<Msg> msgList;
    private RecallPopupWindow.RecallCallBack recallCallBack;
    private LayoutInflater mInflater;

    public SentImageAdapter(FragmentActivity context, IMUser userInfo, List<Msg> msgList,
                            Msg msg, View convertView, RecallPopupWindow.RecallCallBack recallCallBack) {
        this.context = context;
        this.userInfo = userInfo;
        this.msgList = msgList;
        this.msg = msg;
        this.convertView = convertView;
        this.recallCallBack = recallCallBack;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener, final ChatListAdapter.MessageChatResend messageChatResend) {
        ViewHolderSendImage viewHolderSendImage;
        int resource_id = R.layout.item_message_image_send;
        if (convertView == null || convertView.getTag(resource_id) == null) {
            convertView = mInflater.inflate(resource_id, null);
            viewHolderSendImage = new ViewHolderSendImage(convertView);
            convertView.setTag(resource_id, viewHolderSendImage);

            // The listener is added only in the inflate branch, so a recycled row never gathers a
            // second copy.
            final View mImageCover = viewHolderSendImage.ivCover;
            final View mImageCoverParent = viewHolderSendImage.sdvPhoto;
            // keep the cover sized to the photo whenever the photo is laid out
            viewHolderSendImage.sdvPhoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The resize is posted through App.getHandler() instead of changing layout
                    // params inside the layout callback itself.
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lParams = mImageCover.getLayoutParams();
                            // The cover copies the photo's measured size. For example, a photo
                            // measured at 300 by 200 pixels gives a cover of 300 by 200.
                            lParams.width = mImageCoverParent.getMeasuredWidth();
                            lParams.height = mImageCoverParent.getMeasuredHeight();
                            mImageCover.setLayoutParams(lParams);
                        }
                    });
                }
            });
        } else {
            viewHolderSendImage = (ViewHolderSendImage) convertView.getTag(resource_id);
        }
        // Unlike the text row, success and sending (-7) are explicit states here. Success hides
        // all three views, and sending shows only the progress bar.
        if (-1 == msg.getSendState()) { // SEND SUCCESS
            viewHolderSendImage.btnResend.setVisibility(View.GONE);
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
        } else if (-2 == msg.getSendState()) { // SEND_FAILED
            viewHolderSendImage.btnResend.setVisibility(View.VISIBLE);
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
        } else if (-7 == msg.getSendState()) { // SENT_ING
            viewHolderSendImage.btnResend.setVisibility(View.GONE);
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.VISIBLE);
        } else if (-3 == msg.getSendState()) { // SENT_BLOCKED
            viewHolderSendImage.btnResend.setVisibility(View.GONE);
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
        } else if (-4 == msg.getSendState()) { //NEED_PAID
            viewHolderSendImage.btnResend.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
        } else if (-5 == msg.getSendState()) {//CLOSE_CHAT_SESSION
            viewHolderSendImage.tvTips.setVisibility(View.GONE);
            viewHolderSendImage.btnResend.setVisibility(View.GONE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
        } else if (1001 == msg.getSendState()) { // api connect error
            viewHolderSendImage.btnResend.setVisibility(View.VISIBLE);
            viewHolderSendImage.tvTips.setVisibility(View.VISIBLE);
            viewHolderSendImage.pbResend.setVisibility(View.GONE);
            viewHolderSendImage.tvTips.setText(R.string.request_failed);
        } else {
            // Same lookup as the text row: a found entry shows its description, with resend for
            // every code but 2006. No entry hides everything.
            ErrorInfoBean errorInfoBean = ErrorInfoManager.getInstance().getErrorInfo(msg.getSendState());
            if (errorInfoBean != null) {
                if (2006 == msg.getSendState()) {
                    viewHolderSendImage.btnResend.setVisibility(View.GONE);
                }else {
                    viewHolderSendImage.btnResend.setVisibility(View.VISIBLE);
                }
                viewHolderSendImage.tvTips.setVisibility(View.VISIBLE);
                viewHolderSendImage.pbResend.setVisibility(View.GONE);
                viewHolderSendImage.tvTips.setText(errorInfoBean.getDesc());
            } else {
                viewHolderSendImage.tvTips.setVisibility(View.GONE);
                viewHolderSendImage.btnResend.setVisibility(View.GONE);
                viewHolderSendImage.pbResend.setVisibility(View.GONE);
            }
        }

        final ViewHolderSendImage finalViewHolder = viewHolderSendImage;
        viewHolderSendImage.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend callback decides when the Runnable runs. When it runs, it swaps the
                // resend button for the progress bar on this holder.
                messageChatResend.sendMessageAgain(msg, new Runnable() {
                    @Override
                    public void run() {
                        finalViewHolder.btnResend.setVisibility(View.GONE);
                        finalViewHolder.pbResend.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        if (msg.getIsShow() == 1) {
            viewHolderSendImage.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolderSendImage.tvSendTime.setVisibility(View.GONE);
        }
        viewHolderSendImage.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        if (ViewUtils.getBoolean(R.bool.message_support_recall)) {
            final ViewHolderSendImage image=viewHolderSendImage;
            // Returning true consumes the long press, so the gallery click below is not triggered
            // by it.
            viewHolderSendImage.sdvPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RecallPopupWindow mRecallPopupWindow = new RecallPopupWindow(context, userInfo, msg, recallCallBack);
                    mRecallPopupWindow.show(image.sdvPhoto);
                    return true;
                }
            });
        }
        viewHolderSendImage.sdvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Picture> pictureList = IMTool.generateIMImage(msgList);

                // With no match, the gallery opens at the last picture. An empty list leaves the
                // index at -1. The loop has no break, so when several pictures match, the last
                // match wins.
                int selectedIndex = pictureList.size() - 1;
                for (int i = 0; i < pictureList.size(); i++) {
                    // 本地图片
                    if (msg.getBody().contains("file:///")) {
                        if (msg.getBody().equals(pictureList.get(i).getUri())) {
                            selectedIndex = i;
                        }
                    } else {// 服务器图片
                        String[] urlStrings = msg.getBody().split("\\?");
                        String[] purl = pictureList.get(i).getUri().split("\\?");
                        if (purl[0].trim().equals(urlStrings[0].trim())) {
                            selectedIndex = i;
                        }
                    }
                }
                // The current user's id from App.getCurrentUser() is passed to the dialog, and the
                // dialog is shown with an empty tag.
                MessageGalleryDialog galleryDialog = MessageGalleryDialog.newInstance(selectedIndex, pictureList, App.getCurrentUser().getUsr_id());
                galleryDialog.show(context.getSupportFragmentManager(), "");
            }
        });
        viewHolderSendImage.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setMyAvatar(viewHolderSendImage.sdvAvatar);

        // showImage sizes the photo from getIx and getIy, and the next line sizes the cover from
        // the same values. The layout listener then syncs the cover to the photo's measured size.
        showImage(viewHolderSendImage.sdvPhoto, msg.getBody());
        ImageLoadListener.setViewWaH(viewHolderSendImage.ivCover, msg.getIx(), msg.getIy());
        return convertView;
    }

    private void showImage(SimpleDraweeView imageView, String mUri) {
        // Sizes the view from the message's stored dimensions before the request starts, so the
        // row has its final size while loading.
        ImageLoadListener.setViewWaH(imageView, msg.getIx(), msg.getIy());

        Uri uri = Uri.parse(mUri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        ImageLoadListener mImageLoadListener = new ImageLoadListener();
        mImageLoadListener.draweeView = imageView;
        // setOldController hands the view's current controller to the builder, so a recycled row
        // can reuse it for the new request. The listener gets the target view before the
        // controller is built.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setControllerListener(mImageLoadListener)
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build();
        // 不是圆角
        RoundingParams roundingParams = new RoundingParams();
        // Rounding is set explicitly on every bind, because the hierarchy belongs to a view that
        // may be recycled.
        roundingParams.setRoundAsCircle(false);
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);
        // The upload placeholder, fitted to the center, shows until the request delivers the
        // image.
        hierarchy.setPlaceholderImage(R.drawable.image_upload_default, ScalingUtils.ScaleType.FIT_CENTER);

        imageView.setController(controller);
    }

    /**
     * Filled by inject from the row view and cached as the row's tag under the layout id. ivCover
     * is the view the layout listener keeps at the photo's size.
     */
    class ViewHolderSendImage {
        @BindViewById
        public SimpleDraweeView sdvPhoto;
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public Button btnResend;
        @BindViewById
        public ProgressBar pbResend;
        @BindViewById
        public TextView tvTips;
        @BindViewById
        public View ivCover;
        @BindViewById
        public RelativeLayout rlImageContain;

        public ViewHolderSendImage(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
