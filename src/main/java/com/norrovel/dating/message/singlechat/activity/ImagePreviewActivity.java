package com.norrovel.dating.message.singlechat.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

/**
 * Shows the picked image ("path"); sending it returns its path, width and height.
 */
@BindLayoutById(layoutId = "activity_image_preview")
public class ImagePreviewActivity extends ToolbarActivity {

    @BindViewById
    ImageView ivPreview;
    private String path;
    private BitmapFactory.Options bounds;

    @Override
    protected void initUI() {
        path = getIntent().getStringExtra("path");
        bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        ivPreview.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @OnClickEvent(ids = {"btnPreviewSend"})
    public void onSend(View v) {
        setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("width", bounds.outWidth).putExtra("height", bounds.outHeight));
        finish();
    }
}
