/*
 * Builds one clickable row per ItemInfo inside llPaymentItems, in the layout the subclass
 * supplies. Items may arrive through setItemList before or after the view exists. viewCreated
 * builds rows from whatever list is held at that point, and any later call rebuilds them. A tap
 * passes the item's index and its subscription flag to pay2Gold on the host activity.
 */
package com.norrovel.dating.payment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.activity.BasePaymentActivity;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a payment screen in its own look (layoutId()): each row shows its price, detail
 * and saving, and a tap buys it through the screen.
 */
public abstract class BasePaymentFragment extends BaseFragment {

    /**
     * Injected from the layout. It stays null until the view is created, which setItemList checks
     * for.
     */
    @BindViewById
    private ViewGroup llPaymentItems;
    /**
     * Empty by default, so a view created before any items arrive shows no rows.
     */
    private List<ItemInfo> items = new ArrayList<>();

    protected abstract int layoutId();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        showItems();
    }

    /** May come before the view exists; the rows are then built with it. */
    public void setItemList(List<ItemInfo> items) {
        this.items = items;
        if (llPaymentItems != null) {
            showItems();
        }
    }

    private void showItems() {
        // Cleared first, so a repeated call replaces the rows instead of adding more.
        llPaymentItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final ItemInfo item : items) {
            View row = inflater.inflate(R.layout.item_payment, llPaymentItems, false);
            ((TextView) row.findViewById(R.id.tvItemContent)).setText(item.btnStr);
            ((TextView) row.findViewById(R.id.tvItemDetail)).setText(item.detailStr);
            TextView save = row.findViewById(R.id.tvItemSave);
            save.setText(item.saveStr);
            // An empty saving text hides the label. saveStr must not be null.
            save.setVisibility(item.saveStr.isEmpty() ? View.GONE : View.VISIBLE);
            // The host activity must be a BasePaymentActivity, because the click casts it to one.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BasePaymentActivity) getActivity()).pay2Gold(item.index, item.isSub);
                }
            });
            llPaymentItems.addView(row);
        }
    }
}
