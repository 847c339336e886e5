package com.synera.android.ui.activities;

import android.os.Bundle;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.surveys.FeedBack;
import com.synera.android.models.surveys.LineItem;
import com.synera.android.models.surveys.Question;
import com.synera.android.ui.fragments.LineItemReviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * After the NPS survey, asks for a review of each line item of the order in turn. The survey
 * answer ("RESPONSE", FeedBack JSON) holds the line items and the review questions; the order
 * number comes from "FEEDBACK_DETAILS". After the last item the user goes back home.
 */
public class LineItemReviewActivity extends BaseMenuActivity implements LineItemReviewFragment.LineItemListener {

    private FeedBack mFeedBack;
    private int mLineItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.review_products);
        setupActionBarBackButton();
        mFeedBack = new Gson().fromJson(getIntent().getStringExtra("RESPONSE"), FeedBack.class);
        if (savedInstanceState != null) {
            mLineItemIndex = savedInstanceState.getInt("line_item_index", 0);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showLineItem();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("line_item_index", mLineItemIndex);
    }

    private void showLineItem() {
        List<LineItem> lineItems = mFeedBack == null ? null : mFeedBack.getLineItems();
        if (lineItems == null || mLineItemIndex >= lineItems.size()) {
            Utils.startTabbedHomeActivityWithTarget(this, "Home");
            finish();
            return;
        }
        Gson gson = new Gson();
        List<Question> questions = mFeedBack.getReviewQuestions() != null ? mFeedBack.getReviewQuestions() : new ArrayList<Question>();
        Bundle feedbackDetails = getIntent().getBundleExtra("FEEDBACK_DETAILS");
        Bundle args = new Bundle();
        args.putString("line_item", gson.toJson(lineItems.get(mLineItemIndex)));
        // Each item gets its own copy of the questions, as its fragment removes some of them.
        args.putString("review_question", gson.toJson(questions));
        args.putString("order_id", feedbackDetails == null ? null : feedbackDetails.getString("order_number"));
        args.putString("line_item_count", String.valueOf(mLineItemIndex + 1));
        args.putString("total_line_item", String.valueOf(lineItems.size()));
        args.putString("lineitem_header", getString(R.string.line_item_review_header));
        args.putString("Source", getIntent().getStringExtra("Source"));
        LineItemReviewFragment fragment = new LineItemReviewFragment(this);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void showNextLineItem() {
        mLineItemIndex++;
        showLineItem();
    }
}
