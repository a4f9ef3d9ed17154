/*
 * Renders a list of agents in a RecyclerView, one row per AgentModel, showing its code, trade
 * name, entity name and title-cased suburb. swapData replaces the whole list and redraws it.
 * onBindViewHolder fills a cached ViewHolder, slides a row up from below the screen the first time
 * its position is reached, and forwards row taps to the OnItemClickListener if one was set. The
 * animation counter is shared across swaps and only grows.
 */
package com.ixtemex.acms.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtemex.acms.Model.AgentModel;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultsListAdapter extends RecyclerView.Adapter<SearchResultsListAdapter.ViewHolder> {

    /**
     * Highest position already animated, or -1 before any. swapData never resets it, so after a
     * swap only positions past the old maximum slide in.
     */
    private int mLastAnimatedItemPosition = -1;

    private List<AgentModel> mDataSet = new ArrayList<>();

    private OnItemClickListener mItemsOnClickListener;

    public void swapData(final List<AgentModel> dataSet) {
        // Keeps the caller's list itself, so later edits to that list show only after another
        // notify; a null list would throw in getItemCount.
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    public void setItemsOnClickListener(final OnItemClickListener itemsOnClickListener) {
        mItemsOnClickListener = itemsOnClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.search_results_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AgentModel item = mDataSet.get(position);
        holder.mAgentId.setText(item.getAgentcode());
        holder.mTradeName.setText(item.getTradename());
        holder.mEntityName.setText(item.getEntityname());
        String suburb = capitalize(item.getSuburb());
        holder.mSuburbName.setText(suburb);

        // Scrolling back rebinds lower positions, which are skipped here, so each position
        // animates once.
        if (mLastAnimatedItemPosition < position) {
            animateItem(holder.itemView);
            mLastAnimatedItemPosition = position;
        }

        // Checked at bind time, so a listener set later applies only to rows bound afterwards.
        if (mItemsOnClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, and the item is read from the current
                    // list when the tap happens.
                    mItemsOnClickListener.onClick(mDataSet.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private void animateItem(View view) {
        // Starts the row one screen height below, then eases it to 0 over 700 ms. The view's
        // context must be an Activity, or the cast throws ClassCastException.
        view.setTranslationY(Utils.getScreenHeight((Activity) view.getContext()));
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .start();
    }

    private String capitalize(final String line) {
        StringBuffer sb = new StringBuffer();
        // With CASE_INSENSITIVE, each run of letters matches, and its first letter becomes
        // uppercase and the rest lowercase. Other characters are copied through by
        // appendReplacement and appendTail, so "NORTH sydney-west" becomes "North Sydney-West".
        // The replacement holds only letters, so no $ or backslash escaping is needed. A null
        // suburb makes matcher throw.
        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
                .matcher(line);
        while (m.find())
            m.appendReplacement(sb,m.group(1).toUpperCase() + m.group(2).toLowerCase());

        return m.appendTail(sb).toString();
    }

    /**
     * Looks up the four text views once per inflated row, so binding only has to set text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mAgentId;
        private final TextView mTradeName;
        private final TextView mEntityName;
        private final TextView mSuburbName;

        private ViewHolder(final View itemView) {
            super(itemView);
            mAgentId = itemView.findViewById(R.id.agent_id);
            mTradeName = itemView.findViewById(R.id.trade_name);
            mEntityName = itemView.findViewById(R.id.entity_name);
            mSuburbName = itemView.findViewById(R.id.suburb_name);
        }
    }

    public interface OnItemClickListener {
        void onClick(AgentModel item);
    }
}
