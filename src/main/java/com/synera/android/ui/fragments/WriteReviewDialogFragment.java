/*
 * onCreateView fills the form from the arguments and wires Submit and Cancel. submitReview checks
 * the star count, builds a JSON POST and starts SubmitReviewAsync, which runs the request off the
 * main thread and hands the Response to onReviewSent. The rating and trimmed text travel with the
 * task, so the callback reports what was sent even if the form changes meanwhile. mProgressDialog
 * and mSubmitReviewAsync live from submit until the callback, so onDestroy can cancel the task and
 * close the spinner. An IOException becomes an empty Response carrying only the request.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Lets a signed-in user rate a product (1 to 5 stars) and write a review, then sends it as the
 * user's review of the product. Once the server has taken it (200 or 201) the product screen that
 * opened the dialog (its target fragment) is told the rating and text, and the dialog closes.
 * A rating, review text and title given to newInstance fill the dialog in beforehand.
 */
public class WriteReviewDialogFragment extends DialogFragment {
    private static final String TAG = WriteReviewDialogFragment.class.getSimpleName();
    private static final String REVIEWS_URL = "https://api.storefront.example/api/v1/user/reviews";

    private RatingBar mRatingBar;
    private EditText mReviewEditText;
    /**
     * Shown from submit until onReviewSent or onDestroy closes it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept so that onDestroy can cancel a submit that is still running.
     */
    private SubmitReviewAsync mSubmitReviewAsync;

    public static WriteReviewDialogFragment newInstance(String userName, Integer designId, Float rating, String review, String title) {
        WriteReviewDialogFragment fragment = new WriteReviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putInt("design_id", designId);
        // A null rating is stored as 0, which shows an empty bar and must be changed before
        // submitting.
        bundle.putFloat("rating", rating != null ? rating : 0f);
        bundle.putString("review", review);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_review_dialog, container, false);
        Bundle arguments = getArguments();
        // Without a title the layout's own title text stays.
        if (arguments.getString("title") != null) {
            ((TextView) view.findViewById(R.id.writeReviewTitleTextView)).setText(arguments.getString("title"));
        }
        TextView reviewerNameTextView = (TextView) view.findViewById(R.id.reviewerNameTextView);
        // getString fills the user name into the reviewing_as text; a null or empty name hides the
        // line.
        if (arguments.getString("user_name") != null && !arguments.getString("user_name").isEmpty()) {
            reviewerNameTextView.setText(getString(R.string.reviewing_as, arguments.getString("user_name")));
        } else {
            reviewerNameTextView.setVisibility(View.GONE);
        }
        mRatingBar = (RatingBar) view.findViewById(R.id.reviewRatingBar);
        // getFloat returns 0 when the key is absent, giving an empty bar.
        mRatingBar.setRating(arguments.getFloat("rating"));
        mReviewEditText = (EditText) view.findViewById(R.id.reviewEditText);
        mReviewEditText.setText(arguments.getString("review"));
        view.findViewById(R.id.submitReviewButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReview();
            }
        });
        view.findViewById(R.id.cancelReviewButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Sends {"design_id": id, "rating": 1-5, "review": text} with the user's login headers; a
     * rating of 0 is refused before anything is sent.
     */
    private void submitReview() {
        // The float rating is cast down, so 3.5 stars sends 3 and 0.5 stars becomes 0, which is
        // refused.
        int rating = (int) mRatingBar.getRating();
        if (rating < 1) {
            Toast.makeText(getActivity(), R.string.select_rating, Toast.LENGTH_SHORT).show();
            return;
        }
        // For example {"design_id": 42, "rating": 4, "review": "Great fit"}; the review is trimmed
        // of outer spaces.
        JSONObject body = new JSONObject();
        try {
            body.put("design_id", getArguments().getInt("design_id"));
            body.put("rating", rating);
            body.put("review", mReviewEditText.getText().toString().trim());
        } catch (JSONException e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        Request request = new Request.RequestBuilder(REVIEWS_URL, Request.RequestTypeEnum.POST)
                .setHeaders(NetworkUtil.getAuthHeaders(getActivity()))
                .setBodyJson(body)
                .build();
        // The spinner is shown before the task starts, so it is up for the whole request.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.submitting_review));
        // Rating and text are captured now, at send time, for the success callback.
        mSubmitReviewAsync = new SubmitReviewAsync(rating, mReviewEditText.getText().toString().trim());
        mSubmitReviewAsync.executeTask(request);
    }

    private void onReviewSent(Response response, int rating, String review) {
        // The task can finish after the fragment has detached; this callback then does nothing,
        // and onDestroy has already closed the spinner.
        if (!isAdded()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Only 200 and 201 count as success, and only success closes the dialog, so after any
        // failure the text stays for another try.
        if (response.getResponseCode() == 200 || response.getResponseCode() == 201) {
            Fragment target = getTargetFragment();
            // The target is whatever the caller set with setTargetFragment; any other target gets
            // no callback, but the toast still shows.
            if (target instanceof ProductDetailWithSimilarProductsFragment) {
                ((ProductDetailWithSimilarProductsFragment) target).onReviewSubmitted(rating, review);
            }
            Toast.makeText(getActivity(), R.string.review_submitted, Toast.LENGTH_LONG).show();
            dismiss();
        } else if (response.getResponseCode() == 0) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.some_error_occured, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubmitReviewAsync != null) {
            // Cancels a submit that is still running when the dialog is destroyed.
            mSubmitReviewAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Takes a Request and yields a Response; mApiClient comes from CoreAsync.
     */
    private class SubmitReviewAsync extends CoreAsync<Request, Void, Response> {
        private final int mRating;
        private final String mReview;

        SubmitReviewAsync(int rating, String review) {
            mRating = rating;
            mReview = review;
        }

        @Override
        protected Response doInBackground(Request... params) {
            try {
                // Only one request is ever passed, so only params[0] is sent.
                return mApiClient.execute(params[0]);
            } catch (IOException e) {
                Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
                // On IOException a blank Response carrying the request is returned instead of
                // null, so onReviewSent can still read its response code.
                Response response = new Response();
                response.setRequest(params[0]);
                return response;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            // Passes the rating and text captured at submit time, not the form's current values.
            onReviewSent(response, mRating, mReview);
        }
    }
}
