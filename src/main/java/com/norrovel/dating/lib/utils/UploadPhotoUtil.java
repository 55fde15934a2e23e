/*
 * showUploadPhotoDialog offers two choices in an action sheet. The first adds a PickFragment that
 * opens the system content picker; the second starts InstagramWebOauth with the same bundle as
 * extras. When an image is picked, PickFragment builds a multipart part with imagePart and uploads
 * it through RestClient. On success it appends the returned pictures to the saved user with
 * addPictures, then posts the event. Errors become toasts, and the fragment removes itself after
 * any result.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.activity.InstagramWebOauth;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Asks the user for a photo to upload: one picked from the gallery, or pictures imported from
 * Instagram. What is uploaded becomes the user's pictures, and PhotoUploadSuccessEvent tells the
 * bundle's "ImageSelectorRequestCode".
 */
public class UploadPhotoUtil {

    /**
     * context is cast to FragmentActivity for the gallery choice, so it must be one.
     */
    public static void showUploadPhotoDialog(final Context context, final Bundle bundle) {
        ActionSheetDialog actionSheet = new ActionSheetDialog(context);
        actionSheet.setCancelButtonTitle(ViewUtils.getString(R.string.label_cancel));
        actionSheet.addItems(new String[]{ViewUtils.getString(R.string.label_choose_photo), ViewUtils.getString(R.string.import_photo_instagram)});
        actionSheet.setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    PickFragment pick = new PickFragment();
                    // The bundle becomes the fragment's arguments, which onActivityResult reads,
                    // so the gallery path needs a non-null bundle. commitNow runs the fragment's
                    // onCreate before returning, which opens the picker at once.
                    pick.setArguments(bundle);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(pick, PickFragment.TAG).commitNow();
                } else {
                    // Any other position, here only 1, opens the Instagram import.
                    context.startActivity(new Intent(context, InstagramWebOauth.class).putExtras(bundle));
                }
            }
        });
        actionSheet.showMenu();
    }

    /** The picture at the URI (its file, as FileUtil finds it) as the "image" part of an upload. */
    public static MultipartBody.Part imagePart(Context context, Uri uri) throws IOException {
        // FileUtil turns the URI into a file path; null means it found none.
        String path = FileUtil.getFilePath(context, uri);
        if (path == null || !new File(path).exists()) {
            // FileNotFoundException is an IOException, which PickFragment catches to show the
            // file-missing toast.
            throw new FileNotFoundException(String.valueOf(uri));
        }
        File file = new File(path);
        // The form field is named "image" and carries the file's own name, e.g. a path ending in
        // "IMG_1.jpg" is sent with filename "IMG_1.jpg".
        return MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    /** Keeps the pictures the server added among the saved user's pictures. */
    public static void addPictures(NewAllPhotosBean photos) {
        // Appends without checking for duplicates, then App.saveUser stores the changed user.
        App.getCurrentUser().getComplete_profile_info().getPictures().addAll(photos.getPicture());
        App.saveUser();
    }

    /** Opens the gallery's picker and uploads the picture it gives back; nothing without a pick. */
    public static class PickFragment extends Fragment {

        static final String TAG = "upload_photo_pick";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Read before the upload so the callback posts the code the dialog was opened with; a
            // missing key gives 0.
            final long uploadRequestCode = getArguments().getLong("ImageSelectorRequestCode");
            // A cancelled picker or an empty result uploads nothing but still falls through to the
            // removal below.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    RestClient.uploadPhoto(imagePart(getContext(), data.getData())).enqueue(new CustomCallBack<NewAllPhotosBean>() {
                        @Override
                        public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean photos) {
                            // The user is updated before the event is posted, so subscribers
                            // already see the new pictures.
                            addPictures(photos);
                            EventUtils.post(new PhotoUploadSuccessEvent(uploadRequestCode));
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            // Server-side errors show the server's message; failures of the call
                            // itself get CustomCallBack's default handling.
                            ToastUtils.textToast(App.getInstance(), errorBean.getErrmsg());
                        }
                    });
                } catch (IOException e) {
                    ToastUtils.textToast(App.getInstance(), R.string.chat_file_not_exist);
                }
            }
            // Allowing state loss keeps removal from throwing when the activity's state was
            // already saved; the upload's callbacks use only App, not the fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
