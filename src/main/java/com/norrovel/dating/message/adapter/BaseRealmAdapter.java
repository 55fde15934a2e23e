/*
 * Holds Realm results and optional tap and long-press listeners for subclasses. Subclasses pass
 * their holders to bindListeners and tag each row view with its index, which itemIndex reads back
 * when a tap arrives. Listeners are looked up at tap time, so setting them after binding still
 * takes effect.
 */
package com.norrovel.dating.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * A RecyclerView adapter over Realm results, with listeners for taps and long presses on a row.
 */
public abstract class BaseRealmAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }

    protected final RealmResults<T> results;
    protected OnItemClickListener<T> onItemClickListener;
    protected OnItemLongClickListener<T> onItemLongClickListener;

    protected BaseRealmAdapter(RealmResults<T> results) {
        this.results = results;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        onItemLongClickListener = listener;
    }

    /** Hands the row's taps and long presses to the listeners. */
    protected void bindListeners(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The index is read from the tag at click time rather than at bind time, so a
                    // recycled holder reports the row it shows now.
                    onItemClickListener.onItemClick(v, results.get(itemIndex(holder)), itemIndex(holder));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, results.get(itemIndex(holder)), itemIndex(holder));
                }
                // Long presses are always consumed, even when no listener is set, so a long press
                // is never also delivered as a tap.
                return true;
            }
        });
    }

    /** The row's index in the results, which the holder keeps as its tag. */
    protected int itemIndex(VH holder) {
        // The tag must be an Integer set when the row is bound; if it is unset, the unboxing
        // throws.
        return (Integer) holder.itemView.getTag();
    }
}
