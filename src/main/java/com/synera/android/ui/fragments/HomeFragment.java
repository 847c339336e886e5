/*
 * Parses the home response JSON from the "response" argument into a BannerTags model once in
 * onCreate, keeps its tags in mTags and lists each tag's title as a vertical row. A tap goes from
 * TagViewHolder.onClick to onTagClicked, which copies the tag's title, key and value into a bundle
 * and passes it, with the row position, to the parent fragment. mTags is shared by the adapter and
 * the click path. If the response cannot be read, the list stays empty and no rows appear.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.BannersTags.BannerTags;
import com.synera.android.models.BannersTags.Tag;
import com.synera.android.ui.widgets.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's Browse tab: every category (tag) of the home response ("response" argument) as a
 * row; a tap opens it the way the home's tag strip does.
 */
public class HomeFragment extends Fragment {
    /**
     * Prefixes the crash report text so the log line shows which screen failed.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Starts as an empty list, so getItemCount and the click range check work even when parsing
     * fails; it is replaced only by a non-null parsed list.
     */
    private List<Tag> mTags = new ArrayList<>();

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing arguments bundle or malformed JSON throws here. A missing "response"
            // string makes Gson return null, so the next line throws instead. The catch below
            // handles all of these and leaves mTags empty.
            BannerTags bannerTags = new Gson().fromJson(getArguments().getString("response"), BannerTags.class);
            // A response without tags leaves the empty list in place, so the adapter never calls
            // size() on null.
            if (bannerTags.getTags() != null) {
                mTags = bannerTags.getTags();
            }
        } catch (Exception e) {
            // The error is logged as a wrapped Throwable and not rethrown, so the fragment still
            // opens, showing no rows.
            Crashlytics.logException(new Throwable(TAG + " Reading home response issue\n" + e.toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomRecyclerView recyclerView = (CustomRecyclerView) view.findViewById(R.id.homeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onCreate runs before onViewCreated, so mTags already holds the parsed tags when the
        // adapter first asks for its count.
        recyclerView.setAdapter(new TagsAdapter());
    }

    private void onTagClicked(int position) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while a row is being laid out
        // or removed, so the range check drops such taps. isAdded and the parent type check keep a
        // tap from reaching a detached fragment or a different host.
        if (isAdded() && position >= 0 && position < mTags.size() && getParentFragment() instanceof ParentHomeFragment) {
            Tag tag = mTags.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("title", tag.getTitle());
            bundle.putString("key", tag.getKey());
            bundle.putString("value", tag.getValue());
            // Both "type" and "Source" are "Browse", so the parent can tell this tap from one in
            // its own tag strip.
            bundle.putString("type", "Browse");
            bundle.putString("Source", "Browse");
            ((ParentHomeFragment) getParentFragment()).onTagClicked(bundle, position);
        }
    }

    /**
     * Reads the enclosing fragment's mTags directly and keeps no copy of its own, so rows and
     * clicks always index the same list.
     */
    private class TagsAdapter extends RecyclerView.Adapter<TagViewHolder> {
        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_tag, parent, false));
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            holder.mTitleTextView.setText(mTags.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return mTags.size();
        }
    }

    /**
     * Non-static so that onClick can call the fragment's onTagClicked.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitleTextView;

        TagViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.homeTagTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the row is tapped, not when it is bound, so it matches the
            // adapter's current order.
            onTagClicked(getAdapterPosition());
        }
    }

    /**
     * The host of the home is told once the home's blocks are on screen.
     */
    public interface FragmentLoader {
        void onFragmentLoaded();
    }
}
