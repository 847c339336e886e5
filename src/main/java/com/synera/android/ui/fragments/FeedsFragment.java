/*
 * Reads the banner list from the "response" JSON argument once in onCreate and shows each banner
 * as a row of its name and, when it has a photo, its image, in a vertical list. A row tap is
 * passed up by adapter position to the parent's bannerClicked, only when the parent is a
 * ParentHomeFragment. moveToTop does nothing until the view exists, and
 * tagEventForShareProductClicked only records analytics.
 */
package com.synera.android.ui.fragments;

import android.net.Uri;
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
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.BannersTags.Banner;
import com.synera.android.models.BannersTags.BannerTags;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home's Feed tab (shown when remote config turns it on): the banners of the home response
 * ("response" argument) one under another; a tap opens a banner as the banner slider does.
 */
public class FeedsFragment extends Fragment {
    /**
     * Used in the crash report text and as the calling class given to each row's image view.
     */
    private static final String TAG = FeedsFragment.class.getSimpleName();

    /**
     * Starts empty and stays empty when parsing fails or the response has no banners, so the list
     * then shows no rows.
     */
    private List<Banner> mBanners = new ArrayList<>();
    private CustomRecyclerView mFeedRecyclerView;

    public static FeedsFragment newInstance(Bundle bundle) {
        FeedsFragment fragment = new FeedsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a null string, so a missing "response" argument and malformed JSON
        // both end in the catch below rather than stopping the fragment.
        try {
            BannerTags bannerTags = new Gson().fromJson(getArguments().getString("response"), BannerTags.class);
            if (bannerTags.getBanners() != null) {
                mBanners = bannerTags.getBanners();
            }
        } catch (Exception e) {
            // The exception goes to Crashlytics as a new Throwable whose message carries TAG and
            // the original exception's text.
            Crashlytics.logException(new Throwable(TAG + " Reading feed issue\n" + e.toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feeds, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFeedRecyclerView = (CustomRecyclerView) view.findViewById(R.id.feedRecyclerView);
        mFeedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads mBanners directly, so its rows are the banners parsed in onCreate.
        mFeedRecyclerView.setAdapter(new FeedAdapter());
    }

    /**
     * Tapping the Feed tab while on it brings the feed back to its first item.
     */
    public void moveToTop() {
        // Null until onViewCreated has run, so a call before the view exists is ignored.
        if (mFeedRecyclerView != null) {
            mFeedRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Logs the share with its channel, then tags one event carrying EventManager's email id key
     * and value plus the channel.
     */
    public void tagEventForShareProductClicked(String shareChannel) {
        EventManager.log("Feed Product Shared " + shareChannel);
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Share Channel", shareChannel);
        EventManager.tagEvent("Feed Product Share Clicked", map);
    }

    /**
     * Row count and contents come straight from mBanners, indexed by adapter position.
     */
    private class FeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {
        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feed, parent, false));
        }

        @Override
        public void onBindViewHolder(FeedViewHolder holder, int position) {
            Banner banner = mBanners.get(position);
            holder.mNameTextView.setText(banner.getName());
            // A banner with no photo gets no image request; Utils.addHttpSchemeIfMissing prefixes
            // the photo address with a scheme when it has none, before parsing it as a Uri.
            if (banner.getPhoto() != null) {
                // The calling class is set before the image request starts.
                holder.mImageView.setCallingClass(TAG);
                holder.mImageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(banner.getPhoto())));
            }
        }

        @Override
        public int getItemCount() {
            return mBanners.size();
        }
    }

    private class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        WrapContentDraweeView mImageView;
        TextView mNameTextView;

        FeedViewHolder(View itemView) {
            super(itemView);
            mImageView = (WrapContentDraweeView) itemView.findViewById(R.id.feedImageView);
            mNameTextView = (TextView) itemView.findViewById(R.id.feedNameTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row has no current place in the adapter, so such a tap is
            // dropped; otherwise the index sent is the banner's index in mBanners.
            if (getParentFragment() instanceof ParentHomeFragment && getAdapterPosition() != RecyclerView.NO_POSITION) {
                ((ParentHomeFragment) getParentFragment()).bannerClicked(getAdapterPosition());
            }
        }
    }
}
