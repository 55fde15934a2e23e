/*
 * newInstance keeps only each picture's uri, the start index and a user id in the fragment's
 * arguments, so they survive the fragment being recreated. onCreateView builds a ViewPager whose
 * pages are SimpleDraweeViews, created as they are needed from those uris; a tap on any page
 * dismisses the dialog. The full-screen style is set in onCreate, before the dialog is built.
 */
package com.norrovel.dating.message.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.message.model.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a chat, full screen, opened at one; a tap closes it.
 */
public class MessageGalleryDialog extends DialogFragment {

    public static MessageGalleryDialog newInstance(int index, List<Picture> pictures, String usrId) {
        MessageGalleryDialog dialog = new MessageGalleryDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        ArrayList<String> uris = new ArrayList<>();
        for (Picture picture : pictures) {
            uris.add(picture.getUri());
        }
        args.putStringArrayList("uris", uris);
        args.putString("usr_id", usrId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and onCreate runs before that.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final List<String> uris = getArguments().getStringArrayList("uris");
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // An empty uri list gives a pager with no pages.
                return uris.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView picture = new SimpleDraweeView(container.getContext());
                // Fresco loads the image from the uri string into the view.
                picture.setImageURI(uris.get(position));
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(picture);
                return picture;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page view itself is the key object, so removing it is all the cleanup a page
                // needs.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Matches instantiateItem, which returns the view as its own key.
                return view == object;
            }
        });
        // Set after the adapter, so the index has pages to select; ViewPager clamps an index that
        // is past the end.
        pager.setCurrentItem(getArguments().getInt("index"));
        return pager;
    }
}
