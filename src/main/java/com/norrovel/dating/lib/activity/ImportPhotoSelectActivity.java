package com.norrovel.dating.lib.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.ImportPhotoBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

/**
 * Shows the photos it is handed as JSON in EXTRA_IMPORT_PHOTO_ALBUMS, three to a row.
 */
@BindLayoutById(layoutId = "activity_import_photo_select")
public class ImportPhotoSelectActivity extends ToolbarActivity {

    @BindViewById
    GridView gvImportPhotos;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.import_photo_instagram);
    }

    @Override
    protected void initUI() {
        String albums = getIntent().getStringExtra(IntentExtraDataKeyConfig.EXTRA_IMPORT_PHOTO_ALBUMS);
        gvImportPhotos.setAdapter(new ArrayAdapter<ImportPhotoBean>(mContext, 0, JSON.parseArray(albums, ImportPhotoBean.class)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView view = (SimpleDraweeView) convertView;
                if (view == null) {
                    view = new SimpleDraweeView(mContext);
                    int size = parent.getWidth() / 3;
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                view.setImageURI(getItem(position).getUrl());
                return view;
            }
        });
    }
}
