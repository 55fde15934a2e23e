/*
 * initUI parses the JSON photo list into a grid and toggles URLs in picked on each tap. The Import
 * button runs importFrom, which uploads the picked URLs one at a time, each request started from
 * the previous one's success. After the last upload, the event carries the request code from the
 * starting intent and the screen closes.
 */
package com.norrovel.dating.lib.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ImportPhotoBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Shows the photos it is handed as JSON in EXTRA_IMPORT_PHOTO_ALBUMS, three to a row; a tap picks
 * or drops one (a picked one is dimmed), and Import adds the picked ones to the user's pictures,
 * then tells "ImageSelectorRequestCode" by PhotoUploadSuccessEvent.
 */
@BindLayoutById(layoutId = "activity_import_photo_select")
public class ImportPhotoSelectActivity extends ToolbarActivity {

    @BindViewById
    GridView gvImportPhotos;
    @BindViewById
    Button btnImport;
    /**
     * URLs in the order picked, never the same one twice, since a tap on a picked URL removes it.
     */
    private final List<String> picked = new ArrayList<>();

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.import_photo_instagram);
    }

    @Override
    protected void initUI() {
        String albums = getIntent().getStringExtra(IntentExtraDataKeyConfig.EXTRA_IMPORT_PHOTO_ALBUMS);
        // Three square cells fill the screen width, e.g. 1080 pixels gives 360-pixel cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        gvImportPhotos.setAdapter(new ArrayAdapter<ImportPhotoBean>(mContext, 0, JSON.parseArray(albums, ImportPhotoBean.class)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView view = (SimpleDraweeView) convertView;
                if (view == null) {
                    view = new SimpleDraweeView(mContext);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                view.setImageURI(getItem(position).getUrl());
                // Alpha is set on every bind, because a recycled cell may still carry the dimming
                // of the photo it showed before.
                view.setAlpha(picked.contains(getItem(position).getUrl()) ? 0.4f : 1f);
                return view;
            }
        });
        gvImportPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = ((ImportPhotoBean) parent.getItemAtPosition(position)).getUrl();
                // remove returns false when the URL was not picked, which turns the tap into an
                // add.
                if (!picked.remove(url)) {
                    picked.add(url);
                }
                view.setAlpha(picked.contains(url) ? 0.4f : 1f);
                // Import is enabled only while something is picked.
                btnImport.setEnabled(!picked.isEmpty());
            }
        });
    }

    @OnClickEvent(ids = "btnImport")
    public void onImportClick(View v) {
        // Disabling at once keeps a second tap from starting a second upload chain.
        btnImport.setEnabled(false);
        importFrom(0);
    }

    /** Imports the picked pictures one after another, in the order picked. */
    private void importFrom(final int index) {
        // Reaching picked.size() means every URL was uploaded; if the extra is missing, the event
        // carries 0.
        if (index == picked.size()) {
            EventUtils.post(new PhotoUploadSuccessEvent(getIntent().getLongExtra("ImageSelectorRequestCode", 0)));
            finish();
            return;
        }
        RestClient.uploadPhotoFromUrl(picked.get(index)).enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean photos) {
                UploadPhotoUtil.addPictures(photos);
                importFrom(index + 1);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The chain stops at the failed picture. Pressing Import again starts over at
                // index 0, including pictures already uploaded.
                btnImport.setEnabled(true);
            }
        });
    }
}
