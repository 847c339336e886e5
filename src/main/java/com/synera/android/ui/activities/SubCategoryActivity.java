/*
 * Shows SubCategoryFragment for one category. Its arguments come from the intent extras or, with
 * no extras, from the query of a Branch $deeplink_path. The header title comes from the "title"
 * argument. Each onResume rebuilds a horizontal strip of menu tags from the menu JSON in
 * preferences. A tag click raises its click count, moves it among the others by count, saves the
 * list back and opens ProductListingActivity with the tag's title, key and value.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.BlocksBannersTags.Tag;
import com.synera.android.models.BlocksBannersTags.Tags;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.SubCategoryFragment;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class SubCategoryActivity extends BaseMenuActivity {

    private final String TAG = SubCategoryActivity.class.getSimpleName();
    /**
     * Holds the arguments whose "title" the header shows; replaced by the intent extras or by the
     * parsed deep link.
     */
    private Bundle mBundle = new Bundle();

    private TextView mTitleTextView;
    private HorizontalScrollView mTagsHorizontalScrollView;
    private LinearLayout mTagsLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_category);

        initToolbar();
        setupActionBarBackButton();
        initViews();
        // With extras, the fragment and title are set up at once, without waiting for Branch.
        if(getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
            setTitleTextView();
            showFragment();
        }

        Branch branch = Branch.getInstance(Synera.getAppContext());
        // Branch is asked about the launch data either way; a link object replaces the fragment
        // shown above.
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties,
                                       BranchError error) {

                // your referral or branch link can be deferred. Always check for metadata
                if(branchUniversalObject != null && error == null) {
                    Logger.d(TAG, branchUniversalObject.getMetadata().toString());
                    // Only a launch without extras is built from the link. Otherwise the same
                    // extras are shown again, replacing the fragment from onCreate.
                    if(getIntent().getExtras() == null) {
                        showFragmentFromObject(branchUniversalObject);
                    } else {
                        showFragment();
                    }

                }

            }
        }, getIntent().getData(), this);
    }

    /**
     * Turns the deep link path's query into fragment arguments. For example,
     * "/x?title=Sarees&key=k&value=v" gives title=Sarees, key=k and value=v. The raw query is
     * split on '&' and '=' and each name and value is decoded once, so percent-encoded '%', '&'
     * and '=' survive in values. A missing query or a pair without '=' throws. The error is then
     * reported and no fragment is shown.
     */
    private void showFragmentFromObject(BranchUniversalObject branchUniversalObject) {
        String deeplinkPath = branchUniversalObject.getMetadata().get("$deeplink_path");

        try {
            Uri uri = Uri.parse(deeplinkPath);
            Bundle bundle = new Bundle();
            String query = uri.getEncodedQuery();
            String[] split = query.split("&");

            for(String params : split) {
                int idx = params.indexOf("=");
                bundle.putString(URLDecoder.decode(params.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(params.substring(idx + 1), "UTF-8"));
            }

            // Display the fragment as the main content.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // noinspection ResourceType
            Fragment fragment = SubCategoryFragment.newInstance(bundle);
            // replace swaps out any fragment already in the container, so repeated calls leave one
            // fragment.
            ft.replace(R.id.container, fragment);
            ft.commit();

            // Stored so that setTitleTextView reads the title parsed from the link.
            mBundle = bundle;

            setTitleTextView();
        } catch(Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Parsing Deep link Path\n" + deeplinkPath + "\n" + e.toString()));
            FirebaseCrash
                    .report(new Exception(TAG + "\nError Parsing Deep link Path\n" + deeplinkPath + "\n" + e.toString()));
        }

    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    public void setTitleTextView() {

        try {
            // Blanks the activity title so only mTitleTextView shows one; a missing or empty title
            // leaves that view's text as it was.
            setTitle("");
            if(mBundle != null && mBundle.containsKey("title")) {
                String mTitle = mBundle.getString("title");
                if(!TextUtils.isEmpty(mTitle)) {
                    mTitleTextView.setText(mBundle.getString("title"));
                }
            }

        } catch(Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Problem reading title\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Problem reading title\n" + e.toString()));
        }
    }

    @Override
    protected void onResume() {
        // The strip is rebuilt on every resume, so an order saved by a tag click shows on return.
        super.onResume();
        // adding menu tags
        initMenuTags();
    }

    private void showFragment() {
        // Reads the intent extras directly, not mBundle.
        Bundle b = getIntent().getExtras();
        // Display the fragment as the main content.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // noinspection ResourceType
        Fragment fragment = SubCategoryFragment.newInstance(b);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    private void initMenuTags() {
        try {
            mTagsHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.tagsHorizontalScrollView);
            mTagsLinearLayout = (LinearLayout) findViewById(R.id.tagsLinearLayout);
            // Cleared first, so a failure below leaves an empty strip rather than stale or
            // duplicated tags.
            mTagsLinearLayout.removeAllViews();
            String menuTags = mSharedPreferencesManager.getMenu();
            // The stored menu is a bare JSON array, wrapped into an object so Gson can fill Tags;
            // for example "[{...}]" becomes {"tags":[{...}]}. A missing list makes size() throw,
            // which is reported below.
            menuTags = "{\"tags\":" + menuTags + "}";
            Tags tags = new Gson().fromJson(menuTags, Tags.class);
            final List<Tag> list = tags.getTags();
            final int size = list.size();

            final LinearLayout root = mTagsLinearLayout;
            root.removeAllViews();

            for(int i = 0; i < size; i++) {

                View v = LayoutInflater.from(root.getContext()).inflate(R.layout.menu_tag_layout, root, false);

                TextView tv = (TextView) v.findViewById(R.id.tagTextView);
                final String title = list.get(i).getTitle();

                tv.setText(title);
                final Tag tag = list.get(i);
                // Each tag view captures its own bundle and Tag, so a click acts on that tag even
                // after the list is reordered.
                final Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("key", list.get(i).getKey());
                bundle.putString("value", list.get(i).getValue());

                final int finalI = i;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // *---- Part to keep track of listing tag in the menu based on usage *----

                        Logger.d(TAG, "Tag clicks " + tag.getClicks());
                        tag.setClicks(tag.getClicks() + 1);
                        // Read after the increment, so it equals clickedTag when the clicked tag
                        // is first or has just tied the first.
                        int topClicks = list.get(0).getClicks();
                        int clickedTag = tag.getClicks();
                        // The tag is removed as an object, since an earlier click may have
                        // reordered the list. onResume rebuilds the strip on return.
                        list.remove(tag);

                        // Example: counts A5, B3, C2; clicking C makes it 3, and after removal the
                        // list is A5, B3. B is the first entry with at most 3 clicks, so C goes in
                        // before it: A5, C3, B3. A tag goes ahead of others with equal counts.
                        if(clickedTag != topClicks) { // Clicked tag is not at position 0.
                            for(int count = 0; count < list.size(); count++) {

                                if(list.get(count).getClicks() <= clickedTag) {
                                    list.add(count, tag);
                                    break;
                                }
                                // No entry has as few clicks, so the tag goes last.
                                if(count == (list.size() - 1)) {
                                    list.add(tag);
                                    break;
                                }
                            }

                        } else {
                            // The tag tied or stayed on the top count, so it goes first.
                            list.add(0, tag);
                        }

                        // Saved as a bare array, the form initMenuTags wraps before parsing.
                        String tags = new Gson().toJson(list);
                        mSharedPreferencesManager.setMenu(tags);

                        // ---- end*-------------------------------------------------------------------------------

                        openProductListFromTag(bundle);
                    }
                });
                root.addView(v);
            }

        } catch(Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Reading Menu Tags issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Reading Menu Tags issue\n" + e.toString()));
        }

    }

    private void openProductListFromTag(Bundle bundle) {

        try {
            Intent intent = new Intent(SubCategoryActivity.this, ProductListingActivity.class);
            if(bundle != null) {
                // Writes into the captured bundle, so repeat clicks just overwrite the same Source
                // key.
                bundle.putString("Source", "Listing Tags");
                intent.putExtras(bundle);
            }
            startActivity(intent);
            // The event is tagged only after startActivity returns without throwing.
            tagEventForMenuTagClicked(bundle);
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Intent issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Intent issue\n" + e.toString()));
        }
    }

    private void tagEventForMenuTagClicked(Bundle bundle) {

        // Reads back the three keys set for each tag in initMenuTags.
        String title = bundle.getString("title");
        String key = bundle.getString("key");
        String value = bundle.getString("value");

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("title", title);
        eventProperties.put("key", key);
        eventProperties.put("value", value);
        EventManager.tagEvent("Sub Category Menu Tag Clicked", eventProperties);
    }
}
