/*
 * Shows the countries as a dialog list. newInstance puts the title into the arguments bundle and
 * keeps the listener in a field. onCreateView fills a ListView from Country.getAll, and each row
 * shows Country.toString. A tap passes the tapped Country to the listener and then closes the
 * dialog.
 */
package com.norrovel.dating.lib.countrycode;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lets the user pick a country from the list; the pick goes to OnPick and the picker closes.
 */
public class CountryPicker extends DialogFragment {

    /**
     * The listener is set only by newInstance and is not stored in the arguments. An instance
     * created any other way holds null here.
     */
    private OnPick onPick;

    public static CountryPicker newInstance(String title, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        picker.onPick = onPick;
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a title argument, the dialog's title is left untouched.
        if (getArguments().getString("title") != null) {
            getDialog().setTitle(getArguments().getString("title"));
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Country.getAll(getContext())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is cast back to Country because the adapter holds the same objects
                // that getAll returned. The listener runs before dismiss.
                onPick.onPick((Country) parent.getItemAtPosition(position));
                dismiss();
            }
        });
        return list;
    }
}
