/*
 * Shows a list of filter names and colours each row by whether the matching filter in the Filters
 * model is selected. Rows map to the model's filter groups by index: an optional cod filter at row
 * 0, then the range filters, then the id filters. A row turns green only when the filter at its
 * computed index is selected and has the same name as the row's title. Taps pass the row position
 * to FiltersTitleClickListener, which decides what to do with it.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.models.searchResults.Filters;

import java.util.ArrayList;

public class FiltersTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw row labels. Only the text before the first "~" is displayed and compared with filter
     * names.
     */
    ArrayList<String> mFilterTitles;
    Filters mFilters;
    private Integer mSelectedPosition = -1;
    /**
     * Offset of the first range filter: 0 without a cod filter, 1 with one. Once onBindViewHolder
     * sets it to 1, nothing sets it back.
     */
    private int codFilterPosition = 0;
    FiltersTitleClickListener mFiltersTitleClickListener;

    public FiltersTitleAdapter(ArrayList<String> filtersArrayList, Filters filters, FiltersTitleClickListener filtersTitleClickListener) {
        this.mFilterTitles = filtersArrayList;
        this.mFilters = filters;
        mFiltersTitleClickListener = filtersTitleClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_filter_title, parent, false);
        RecyclerView.ViewHolder viewHolder = new TitleViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // split keeps the whole string when there is no "~", so "Brand~x" shows "Brand" and
        // "Brand" shows "Brand".
        final String title = mFilterTitles.get(position).split("~")[0];
        Context context = ((TitleViewHolder) holder).mTitleTextView.getContext();
        ((TitleViewHolder) holder).mTitleTextView.setText(title);

        ((TitleViewHolder) holder).mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFiltersTitleClickListener.onFilterTitleClicked(position);
                mSelectedPosition = position;
            }
        });
        // The cod filter takes row 0, which pushes range and id filters down by one.
        if (mFilters.getCodFilter() != null) {
            codFilterPosition = 1;
        }

        // A filter set without range filters has none to count.
        int rangeFilterSize = mFilters.getRangeFilters() != null ? mFilters.getRangeFilters().size() : 0;

        // A row is coloured only when the filter at its computed index has the same name
        // (case-insensitive). Otherwise it takes the unselected dark colour.
        if (mFilters.getCodFilter() != null && mFilters.getCodFilter().getName().equalsIgnoreCase(title)) {

            // Row matched the cod filter by name, so its selected flag picks the colour.
            if (mFilters.getCodFilter().getSelected()) {

                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.green_color));

            } else {

                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
            }
        } else
            if (position >= codFilterPosition && position < rangeFilterSize + codFilterPosition && mFilters.getRangeFilters().get(position - codFilterPosition).getName().equalsIgnoreCase(title)) {

                if (mFilters.getRangeFilters().get(position - codFilterPosition).getSelected()) {

                    ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.green_color));

                } else {

                    ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
                }

            } else
                if (position >= rangeFilterSize + codFilterPosition && position < mFilters.getIdFilters().size() + rangeFilterSize + codFilterPosition && mFilters.getIdFilters().get(position - rangeFilterSize - codFilterPosition).getName().equalsIgnoreCase(title)) {

                    if (mFilters.getIdFilters().get(position - rangeFilterSize - codFilterPosition).getSelected()) {
                        ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.green_color));

                    } else {
                        ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
                    }

                } else {
                    ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
                }

    }

    /* .........................................
    *   Helper Functions
    *  .........................................*/

    private void changeViewBackground(Integer position, RecyclerView.ViewHolder holder) {
        // The loop repaints the single given holder on each pass. The colour left behind is the
        // last pass's, which is green only when position equals getItemCount() - 1.
        Integer recyclerViewSize = getItemCount();
        Context context = ((TitleViewHolder) holder).mTitleTextView.getContext();

        for (int count = 0; count < recyclerViewSize; count++) {
            if (count == position) {
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.green_color));
            } else {
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFilterTitles.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitleTextView;

        public TitleViewHolder(View v) {
            super(v);
            mTitleTextView = (TextView) v.findViewById(R.id.titleTextView);
            // onBindViewHolder sets its own click listener on this same TextView, which replaces
            // this one once a row is bound.
            mTitleTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Passes the holder's current adapter position to the listener.
            mFiltersTitleClickListener.onFilterTitleClicked(getPosition());
        }
    }

    /**
     * Receives the index of the tapped row, in the same row numbering used for colouring.
     */
    public interface FiltersTitleClickListener {
        void onFilterTitleClicked(Integer position);
    }

}
