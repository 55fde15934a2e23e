/*
 * Wraps the adapter given to setAdapter so that the registered header views come before its rows,
 * and shifts every later position back by the header count. Header rows get negative view types,
 * one per header index, and are bound into plain FrameLayout holders. Any change the inner adapter
 * reports becomes a full refresh of the wrapper, and adding or removing a header refreshes it too.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An XRecyclerView with header views above its rows: the adapter it is given is wrapped so that
 * the headers come first.
 */
public class HeadRecycleView extends XRecyclerView {

    /**
     * List order is display order: the first header added sits at position 0.
     */
    private final List<View> headers = new ArrayList<>();
    private Adapter inner;
    private final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            // With two headers, position 0 gets type -1 and position 1 gets type -2, while
            // position 3 asks the inner adapter about its row 1.
            return position < headers.size() ? -1 - position : inner.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Negative types mean header rows: the holder is an empty frame that is filled at bind
            // time.
            if (viewType < 0) {
                FrameLayout holder = new FrameLayout(parent.getContext());
                holder.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(holder) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < headers.size()) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                View header = headers.get(position);
                // A view can have only one parent, so a header that recycling left in another
                // frame is detached from it first; if it already sits in this frame, nothing is
                // done.
                if (header.getParent() != frame) {
                    if (header.getParent() != null) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    frame.removeAllViews();
                    frame.addView(header);
                }
            } else {
                inner.onBindViewHolder(holder, position - headers.size());
            }
        }

        @Override
        public int getItemCount() {
            // Before setAdapter is called, only the headers are counted.
            return headers.size() + (inner == null ? 0 : inner.getItemCount());
        }
    };

    public HeadRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        // Ranged notifications would need shifting by the header count, so each one becomes a full
        // refresh instead.
        inner.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }
        });
        super.setAdapter(wrapper);
    }

    public void addHeaderView(View view) {
        // A view already in the list is ignored, so a header appears at most once.
        if (!headers.contains(view)) {
            headers.add(view);
            wrapper.notifyDataSetChanged();
        }
    }

    public void removeHeadView(View view) {
        if (headers.remove(view)) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        wrapper.notifyDataSetChanged();
    }
}
