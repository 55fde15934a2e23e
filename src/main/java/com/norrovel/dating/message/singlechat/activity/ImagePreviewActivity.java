package com.norrovel.dating.message.singlechat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.io.FileInputStream;

/**
 * Shows the picked image ("path"); sending it returns its path, width and height.
 */
@BindLayoutById(layoutId = "activity_image_preview")
public class ImagePreviewActivity extends ToolbarActivity {

    @BindViewById
    ImageView ivPreview;
    private String path;
    private int width;
    private int height;

    @Override
    protected void initUI() {
        path = getIntent().getStringExtra("path");
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            ivPreview.setImageBitmap(bitmap);
        } catch (Exception e) {
            // a file that is gone or no image: sent as it is, and the chat tells
        }
    }

    @OnClickEvent(ids = {"btnPreviewSend"})
    public void onSend(View v) {
        setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("width", width).putExtra("height", height));
        finish();
    }
}
