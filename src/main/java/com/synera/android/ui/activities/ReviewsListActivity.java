/*
 * Fetches a product's reviews on a background task, then fills a rating summary and one inflated
 * row per review. A response code of 0 shows a no-internet view whose retry button reloads, while
 * other failures only show a snackbar. mResultData is shared by the load and the add-to-cart
 * button, so when add to cart closes the screen after a load, the result still carries the
 * ratings.
 */
package com.synera.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CoreAsync;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.models.ratings.Review;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A product's ratings and reviews, opened for a result with the product ("design_id") and whether
 * it is in stock ("in_stock"). Once loaded, the result carries "reviews_loaded" and the ratings
 * ("ratings_list", their JSON) so the product screen can refresh its rating; "Add to cart", shown
 * for a product in stock, closes the screen with "add_to_cart_clicked" for the product screen to
 * add it.
 */
public class ReviewsListActivity extends BaseMenuActivity {
    /**
     * Request code for callers to match this screen's result.
     */
    public static final int REQUEST_CODE = 2001;
    private static final String TAG = ReviewsListActivity.class.getSimpleName();

    private int mDesignId;
    /**
     * One intent is reused for every setResult call, so extras added earlier stay in later
     * results.
     */
    private Intent mResultData = new Intent();
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private TextView mRatingSummaryTextView;
    private LinearLayout mReviewsLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_list);
        initToolbar();
        setTitle(R.string.reviews);
        // Defaults to -1 when the extra is missing, and that value then goes into the reviews URL.
        mDesignId = getIntent().getIntExtra("design_id", -1);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        mRatingSummaryTextView = (TextView) findViewById(R.id.ratingSummaryTextView);
        mReviewsLL = (LinearLayout) findViewById(R.id.reviewsLL);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);

        View addToCartButton = findViewById(R.id.addToCartButton);
        if (getIntent().getBooleanExtra("in_stock", false)) {
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResultData.putExtra("add_to_cart_clicked", true);
                    setResult(Activity.RESULT_OK, mResultData);
                    finish();
                }
            });
        } else {
            addToCartButton.setVisibility(View.GONE);
        }
        loadReviews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The back button is set up here, after the options menu is built, rather than in
        // onCreate.
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadReviews();
        }
    }

    private void loadReviews() {
        // Hides the no-internet view and shows the progress wheel, so a retry looks like a fresh
        // load.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        Request request = new Request.RequestBuilder(getReviewsUrl(), Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(this))
                .build();
        new ReviewsAsync().executeTask(request);
    }

    protected String getReviewsUrl() {
        return "https://api.storefront.example/api/v1/designs/" + mDesignId + "/reviews";
    }

    private void onReviewsLoaded(Response response) {
        mProgressWheelLL.setVisibility(View.GONE);
        // Any code but 200 stops here, leaving any earlier result and review rows as they were.
        if (response.getResponseCode() != 200) {
            if (response.getResponseCode() == 0) {
                mNoInternetLL.setVisibility(View.VISIBLE);
            } else {
                Utils.showSnackbar(getString(R.string.problem_loading_data), this);
            }
            return;
        }
        RatingsList ratingsList = new Gson().fromJson(response.getBody(), RatingsList.class);
        // US symbols keep a dot as the decimal separator whatever the device locale, and a null
        // average shows as 0.0; e.g. an average of 4.36 over 12 ratings reads "4.4/5.0 based on 12
        // ratings".
        String average = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(
                ratingsList.getDesignAvgRating() != null ? ratingsList.getDesignAvgRating() : 0);
        mRatingSummaryTextView.setText(average + "/5.0 based on " + ratingsList.getTotalRatings() + " ratings");
        // Cleared first so a reload does not append the reviews a second time.
        mReviewsLL.removeAllViews();
        if (ratingsList.getReviews() != null) {
            for (Review review : ratingsList.getReviews()) {
                mReviewsLL.addView(getReviewView(review));
            }
        }
        mResultData.putExtra("reviews_loaded", true);
        // The raw response body is passed back, not a re-serialized RatingsList.
        mResultData.putExtra("ratings_list", response.getBody());
        setResult(Activity.RESULT_OK, mResultData);
    }

    /**
     * Fills one review row: a missing name shows as "Guest Review", a missing rating as zero
     * stars, and the user image is drawn with FrescoUtils' rounding params.
     */
    protected View getReviewView(Review review) {
        // Inflated against mReviewsLL for its layout params but not attached, since
        // onReviewsLoaded adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.grid_review, mReviewsLL, false);
        ((TextView) view.findViewById(R.id.user_name)).setText(
                review.getReviewersName() != null ? review.getReviewersName() : "Guest Review");
        ((TextView) view.findViewById(R.id.time_ago)).setText(review.getTimeAgo());
        ((RatingBar) view.findViewById(R.id.product_rating)).setRating(
                review.getRating() != null ? review.getRating().floatValue() : 0f);
        ((TextView) view.findViewById(R.id.user_review)).setText(review.getReview());
        SimpleDraweeView userImage = (SimpleDraweeView) view.findViewById(R.id.user_image);
        userImage.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
        userImage.setController(FrescoUtils.getDraweeController(userImage,
                Uri.parse(Utils.addHttpSchemeIfMissing(String.valueOf(review.getUserImage()))), TAG));
        return view;
    }

    private class ReviewsAsync extends CoreAsync<Request, Void, Response> {
        @Override
        protected Response doInBackground(Request... params) {
            try {
                return mApiClient.execute(params[0]);
            } catch (IOException e) {
                // An IOException is reported to Crashlytics and turned into an empty Response
                // holding only the request, so onReviewsLoaded still runs and judges it by its
                // response code.
                Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
                Response response = new Response();
                response.setRequest(params[0]);
                return response;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            // Skips the UI update when the activity is already finishing, e.g. after add to cart
            // closed it while the request was in flight.
            if (!isFinishing()) {
                onReviewsLoaded(response);
            }
        }
    }
}
