package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;

/**
 * Asks the user for a photo to upload.
 */
public class UploadPhotoUtil {

    /** Offers the gallery's image picker; the bundle goes with the picker's intent. */
    public static void showUploadPhotoDialog(final Context context, final Bundle bundle) {
        ActionSheetDialog actionSheet = new ActionSheetDialog(context);
        actionSheet.setCancelButtonTitle(ViewUtils.getString(R.string.label_cancel));
        actionSheet.addItems(new String[]{ViewUtils.getString(R.string.label_choose_photo)});
        actionSheet.setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                context.startActivity(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtras(bundle));
            }
        });
        actionSheet.showMenu();
    }
}
