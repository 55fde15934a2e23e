/*
 * Draws one 72dp square per screenshot bitmap, then an add cell while there is room. Tapping the
 * add cell calls listener.onClickExtend, and getItem hands back the File at the same position.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * The screenshots added to a report, and a cell to add one while there are fewer than max.
 */
public class ScreenshotAdapter extends BaseAdapter {

    public interface onClickItemListener {
        void onClickExtend();
    }

    private final Context context;
    private final List<Bitmap> pictures;
    private final List<File> files;
    private final int max;
    private final onClickItemListener listener;

    public ScreenshotAdapter(Context context, List<Bitmap> pictures, List<File> files, int max, onClickItemListener listener) {
        this.context = context;
        this.pictures = pictures;
        this.files = files;
        this.max = max;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One cell more than there are pictures, capped at max. With max 3, one picture gives 2
        // cells, the second being the add cell, and three pictures give 3 cells and no add cell.
        return Math.min(pictures.size() + 1, max);
    }

    @Override
    public Object getItem(int position) {
        // The add cell's position is past the end of the files list, so it yields null.
        return position < files.size() ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is built on every call and convertView is not reused, so no state from
        // another position carries over.
        ImageView cell = new ImageView(context);
        int size = ScreenUtils.dip2px(context, 72);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < pictures.size()) {
            cell.setImageBitmap(pictures.get(position));
        } else {
            // Only the add cell gets this id, an accessibility description and a click listener;
            // picture cells do nothing on tap.
            cell.setId(R.id.ivAddScreenshot);
            cell.setImageResource(R.drawable.add_screenshot);
            cell.setContentDescription(context.getString(R.string.label_add_screenshot));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickExtend();
                }
            });
        }
        return cell;
    }
}
