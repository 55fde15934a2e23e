/*
 * Binds each reason to a CheckedTextView and keeps the picked index in selected. A tap stores the
 * holder's current position, rebinds every row so only that one shows checked, then tells the
 * listener, which can read the choice through getSelectItem.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.norrovel.dating.lib.R;

import java.util.List;

/**
 * The reasons of a report, one of which may be picked.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReasonHolder> {

    public interface ReportItemClickListener {
        void onClick();
    }

    static class ReasonHolder extends RecyclerView.ViewHolder {
        ReasonHolder(View itemView) {
            super(itemView);
        }
    }

    private final LayoutInflater inflater;
    private final List<String> reasons;
    private final ReportItemClickListener listener;
    /**
     * -1 means nothing is picked yet.
     */
    private int selected = -1;

    public ReportAdapter(Context context, List<String> reasons, ReportItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.reasons = reasons;
        this.listener = listener;
    }

    /** The picked reason, or null. */
    public String getSelectItem() {
        return selected < 0 ? null : reasons.get(selected);
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonHolder(inflater.inflate(R.layout.item_report_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReasonHolder holder, int position) {
        CheckedTextView reason = (CheckedTextView) holder.itemView;
        reason.setText(reasons.get(position));
        reason.setChecked(position == selected);
        reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, since the one passed to
                // onBindViewHolder can be stale after the list changes.
                selected = holder.getAdapterPosition();
                // Rebinding all rows clears the check on the previously picked one.
                notifyDataSetChanged();
                listener.onClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return reasons == null ? 0 : reasons.size();
    }
}
