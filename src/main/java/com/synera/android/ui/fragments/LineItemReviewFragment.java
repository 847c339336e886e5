/*
 * Shows one line item from an order (image, title, "n/total" position), collects a star rating,
 * optional review text and questionnaire answers, and POSTs them as JSON. onCreate turns argument
 * JSON into a LineItem and a Question list with Gson. The view setup then drops "stitching"
 * questions when the item needs no stitching and binds the adapter that gathers answers. A submit
 * click checks connectivity, text length against a remote-config limit and the rating, then
 * submitLineItemFeedback builds headers and body and starts SubmitLineItemReviewAsync. The
 * response handlers dismiss the progress dialog, advance the host through LineItemListener on some
 * codes and tag every outcome as an analytics event.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SubmitLineItemReviewAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.surveys.LineItem;
import com.synera.android.models.surveys.Question;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.LineItemQuestionsAdapter;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the submit and the retry button, and the LineItemLoader overrides carry
 * the submission and its result.
 */
public class LineItemReviewFragment extends Fragment implements View.OnClickListener , SubmitLineItemReviewAsync.LineItemLoader {

    /**
     * Used as the log tag, as the prefix of crash reports and as the calling-class label given to
     * the product image view.
     */
    static final String TAG = LineItemReviewFragment.class.getSimpleName();

    /**
     * Wall-clock time at which the latest submission started.
     */
    private Long mStartTime;
    private Context mContext;
    private RecyclerView mQuestionnaire;
    /**
     * Parsed from arguments and filtered in place by removeStitichingQuestions; the same list
     * object is handed to the adapter and read again by getIssues.
     */
    private List<Question> mReviewQuestion;
    private WrapContentDraweeView mProductImageView;
    private LineItem mLineItem;
    private TextView mProductTitle;
    private RatingBar mRatingBarInput;
    private EditText mReviewEditText;
    private TextView mTextCount;
    /**
     * Null until the rating bar first reports a change; both null and 0 count as "not rated" in
     * onClick.
     */
    private Float mLineItemRating;
    private LineItemQuestionsAdapter mLineItemAdapter;
    private NestedScrollView mScrollContainer;
    private Button mSubmitButton;
    private LineItemListener mLineItemListener;
    private SubmitLineItemReviewAsync mSubmitLineItemReviewAsync;
    private ProgressDialog mProgressDialog;
    private LinearLayout mNoInternetLL;
    private AnimationSet mAnimationSet;
    private SharedPreferencesManager mAppSharedPrefs;
    private RelativeLayout mLayoutContainer;
    private LinearLayout mReviewContainer;
    private Button mRetryButton;
    private TextView mLineItemHeader;
    private TextView mCountCounter;
    /**
     * Position of this item and the total count, kept as the argument strings and shown as "- 2/5
     * -" for counter "2" and count "5".
     */
    private String mCounter;
    private String mCount;
    private String mOrderId;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * When the framework re-creates the fragment it uses the no-argument constructor, so the
     * listener is then found in onAttach instead.
     */
    public LineItemReviewFragment(LineItemListener lineItemListener) {
        mLineItemListener = lineItemListener;
    }

    public LineItemReviewFragment() {
    }

    /**
     * Fills the listener only if none was passed in, preferring a parent fragment over the host
     * activity; if neither implements LineItemListener the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mLineItemListener == null) {
            if (getParentFragment() instanceof LineItemListener) {
                mLineItemListener = (LineItemListener) getParentFragment();
            } else if (context instanceof LineItemListener) {
                mLineItemListener = (LineItemListener) context;
            }
        }
    }

    /**
     * Requires non-null arguments. The item, questions, order id and counts are read only when
     * both "line_item" and "review_question" are present; otherwise a toast is shown and mLineItem
     * stays null, which later skips the item section and blocks submission.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mAnimationSet = new AnimationSet(false);
        Bundle bundle = getArguments();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        if (bundle.containsKey("line_item") && bundle.containsKey("review_question")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<Question>, so Gson
            // builds Question objects instead of plain maps.
            Type listType = new TypeToken<List<Question>>() {
            }.getType();
            mOrderId = bundle.getString("order_id");
            mLineItem = gson.fromJson(bundle.getString("line_item"), LineItem.class);
            mReviewQuestion = gson.fromJson(bundle.getString("review_question"), listType);
            mCounter = bundle.getString("line_item_count");
            mCount = bundle.getString("total_line_item");
        } else {
            Toast.makeText(mContext, "No Product Data!", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_line_item_review, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Created after the views exist; only read in submitLineItemFeedback, which runs after a
        // click.
        mAppSharedPrefs = new SharedPreferencesManager(mContext);
    }


    private void initViews(View view) {
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
        initLineItemsContainerView(view);
        initNoInternetView(view);
    }

    private void initLineItemsContainerView(View view) {
        mReviewContainer = (LinearLayout) view.findViewById(R.id.review_container);
        mScrollContainer = (NestedScrollView) view.findViewById(R.id.scroll_container);
        mLineItemHeader = (TextView) view.findViewById(R.id.line_item_header);
        mProductImageView = (WrapContentDraweeView) view.findViewById(R.id.productImageView);
        mProductTitle = (TextView) view.findViewById(R.id.product_title);
        mSubmitButton = (Button) view.findViewById(R.id.submit_review);
        mRatingBarInput = (RatingBar) view.findViewById(R.id.ratingBarInput);
        mQuestionnaire = (RecyclerView) view.findViewById(R.id.review_questionnaire);
        mCountCounter = (TextView) view.findViewById(R.id.count_counter);
        mReviewEditText = (EditText) view.findViewById(R.id.review_text);
        mTextCount = (TextView) view.findViewById(R.id.word_count);

        mProductImageView.requestFocus();
        mSubmitButton.setOnClickListener(this);

        // While a finger is down on the review box, the parent is told not to intercept touches,
        // so a drag scrolls the text inside the box rather than the outer NestedScrollView. The
        // request is lifted on ACTION_UP. Returning false leaves normal EditText handling in
        // place.
        mReviewEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.review_text) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        mReviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of 250 characters remain, e.g. 40 typed characters display "210".
                int counts = 250 - s.length();
                mTextCount.setText(String.valueOf(counts));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRatingBarInput.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The only place mLineItemRating is updated; it keeps the latest value whether or
                // not the user made the change.
                mLineItemRating = rating;
            }
        });

        // The header text comes straight from arguments, independent of the keys checked in
        // onCreate.
        mLineItemHeader.setText(getArguments().getString("lineitem_header"));

        if (mLineItem != null) {

            // The large image URL gets a scheme added if it lacks one before it is parsed into a
            // Uri.
            String url = mLineItem.getSizes().getLarge();
            String strUrl = Utils.addHttpSchemeIfMissing(url);
            Uri uri = Uri.parse(strUrl);
            mProductImageView.setCallingClass(TAG);
            mProductImageView.setImageURI(uri);
            mProductTitle.setText(mLineItem.getTitle());
            mCountCounter.setText("- " + mCounter + "/" + mCount + " -");
            // Runs before the adapter is built, so the adapter never sees the removed questions.
            if (!mLineItem.getStitchingRequired()) {
                removeStitichingQuestions();
            }

            // Scrolling is switched off on the list so it does not scroll on its own inside the
            // NestedScrollView; the page scrolls as one.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
            layoutManager.setScrollEnabled(false);
            mQuestionnaire.setLayoutManager(layoutManager);
            mLineItemAdapter = new LineItemQuestionsAdapter(getActivity(), mReviewQuestion);
            mQuestionnaire.setAdapter(mLineItemAdapter);


        }

        AnimationUtil.createBoopAnimation(mRatingBarInput, 800);

    }

    /**
     * Removes, in place, every question whose type equals "stitching" ignoring case; questions
     * with a null type stay. ListIterator.remove is used so that removing while iterating does not
     * throw ConcurrentModificationException.
     */
    private void removeStitichingQuestions() {
        if(mReviewQuestion!=null)
         {
             ListIterator<Question> itr = mReviewQuestion.listIterator();
             while (itr.hasNext())
             {
                 Question question = itr.next();
                 if(question.getType()!=null&&question.getType().equalsIgnoreCase("stitching"))
                 {
                     itr.remove();
                 }

             }
         }
    }

    private void initNoInternetView(View view) {
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.no_internet_ll);
        mRetryButton = (Button) view.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
    }

    /**
     * Hides the review layout and fades in the no-internet layout with its retry button, resetting
     * the shared animation set first.
     */
    private void showNoInternet() {
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    /**
     * Inverse of showNoInternet: hides the no-internet layout and fades the review layout back in.
     */
    private void showReviewContainer() {
        mAnimationSet.reset();
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mLayoutContainer));
    }

    /**
     * Implemented by the host that moves on to the next line item after a review is handled.
     */
    public interface LineItemListener {
        public void showNextLineItem();
    }


    /**
     * Dismisses a dialog still showing and cancels a running submission with interruption, so no
     * result arrives for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (mSubmitLineItemReviewAsync != null && !mSubmitLineItemReviewAsync.isCancelled()) {
            mSubmitLineItemReviewAsync.cancel(true);
            mSubmitLineItemReviewAsync = null;
        }
    }

    /**
     * Connectivity is checked before either button is handled. Retry restores the review layout
     * and checks only the rating, not the text length, before submitting again.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            switch (v.getId()) {
                case R.id.retry_button:
                    showReviewContainer();
                    if (mLineItemRating == null || mLineItemRating == 0) {
                        Toast.makeText(mContext, "Please Rate!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    submitLineItemFeedback();
                    break;
                case R.id.submit_review:
                    // Empty text is allowed, but non-empty text shorter than the limit is
                    // rejected; with a limit of 20, 0 characters pass, 5 are refused and 20 pass.
                    if(mReviewEditText.getText().length()>0 && mReviewEditText.getText().length()< mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT))
                    {
                        Toast.makeText(getActivity(), "Review should be "+ String.valueOf(mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT)) +" characters or more", Toast.LENGTH_LONG).show();
                        return;
                    }
                        Utils.hideSoftKeyboard(mContext, mReviewEditText);
                        // When no rating is set, the page scrolls up to the product image and the
                        // rating bar is animated to point the user to it.
                        if (mLineItemRating == null || mLineItemRating == 0) {
                            mScrollContainer.smoothScrollTo(0, mProductImageView.getTop());
                            AnimationUtil.createBoopAnimation(mRatingBarInput, 300);
                            Toast.makeText(mContext, "Please Rate!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        submitLineItemFeedback();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void submitLineItemFeedback() {
        if (isAdded() && mLineItemAdapter != null) {
            String url;
            mProgressDialog = ProgressDialog.show(mContext, null, "Submitting Feedback");
            mStartTime = System.currentTimeMillis();
            url = "https://api.store.example/api/v1/surveys/design_review";
            SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mContext);
            JSONObject jsonObject;
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
        /*####### if user login then add his credential into header #######*/

            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    //get json object from shared pref
                    jsonObject = new JSONObject(appSharedPrefs.getLoginResponse());
                    JSONObject head = jsonObject.getJSONObject("mHeaders");
                    headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                    headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + head.getJSONArray("Token-Type").get(0).toString());
                    headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());

                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
                    FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));
                    e.printStackTrace();
                }
            }
            try {
                JSONObject body = new JSONObject();
                body.put("order_id", mOrderId);
                body.put("design_id", String.valueOf(mLineItem.getDesignId()));
                // String.valueOf turns the Editable into plain text; an empty review is left out
                // of the body rather than sent as "".
                String review = String.valueOf(mReviewEditText.getText() != null
                        ? mReviewEditText.getText() : "");
                if (!review.equalsIgnoreCase("")) body.put("review", review);
                // From onClick this is only reached with a non-zero rating.
                body.put("rating", mLineItemRating);
                // The adapter's answers map is keyed by question id strings. Those keys become the
                // comma-joined "issue" field, and each non-null value map is merged into one
                // "answers" object, where a repeated key keeps whichever map HashMap iteration
                // visits last.
                if (mLineItemAdapter.getQuestionAnswers() != null && mLineItemAdapter.getQuestionAnswers().size() > 0) {
                    String issues = getIssues(new ArrayList<String>(mLineItemAdapter.getQuestionAnswers().keySet()));
                    if (issues != null && !issues.equalsIgnoreCase("")) body.put("issue", issues);
                    HashMap<String, String> answersMaps = new HashMap<>();
                    List<HashMap<String, String>> values = new ArrayList<>(mLineItemAdapter.getQuestionAnswers().values());
                    for (HashMap<String, String> value : values) {
                        if (value != null) answersMaps.putAll(value);
                    }
                    JSONObject answers = new JSONObject(answersMaps);
                    Logger.d(TAG, "ANSWERS JSON: " + answers.toString());
                    body.put("answers", answers);
                }

                Logger.v("FEEDBACK", "FEEDBACK: " + body.toString());

                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                        .setHeaders(headerMap)
                        .setBodyJson(body)
                        .build();
                // A new task is made for each submission and kept in the field so that onDestroy
                // can cancel it.
                mSubmitLineItemReviewAsync = new SubmitLineItemReviewAsync(this);
                mSubmitLineItemReviewAsync.executeTask(request);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));
            }
        }
    }

    /**
     * Maps each id string to the type of the question with that id, e.g. ids ["3","7"] with types
     * "fit" and "stitching" give "fit,stitching". Returns "" when either list is null, which leads
     * the caller to omit "issue". Parsing a non-numeric id throws NumberFormatException, which the
     * caller's JSONException handler does not catch.
     */
    private String getIssues(List<String> parentIds) {
        List<String> issues = new ArrayList<>();
        String iss;
        if(mReviewQuestion==null||parentIds == null )
            return "";
        for (String parentId : parentIds) {
            for(Question q:mReviewQuestion) {
                if (q.getId().equals(Integer.parseInt(parentId)))
                    issues.add(q.getType());
            }
        }
        iss = TextUtils.join(",", issues);
        return iss;
    }

    @Override
    public void submitFeedbackSuccess(Response response) {
        if (isAdded()) {
            if (response.getResponseCode() == 200) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                Toast.makeText(mContext, "Thank You for Review!", Toast.LENGTH_SHORT).show();
                // Moves to the next line item after 300 ms, posted on the current thread's looper,
                // unless the fragment has been detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) mLineItemListener.showNextLineItem();
                    }
                }, 300);
                tagSubmitFeedback(response);
            }
        }
    }

    @Override
    public void submitFeedbackFailed(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            if (response.getResponseCode() == 0) {
                showNoInternet();
                Utils.showSnackbar("No Internet Connection", getActivity());
            } else if (response.getResponseCode() == 400) {
                Toast.makeText(mContext, "Order does not Exist!!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else if (response.getResponseCode() == 422) {
                Toast.makeText(mContext, "Failed to update Review", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) mLineItemListener.showNextLineItem();
                    }
                }, 300);

            } else if (response.getResponseCode() == 500) {
                Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }
            tagSubmitFeedback(response);
        }
    }

    /**
     * Marks "Success" only for code 200 and records the source argument (the string "null" when
     * absent), request URL, body and response code. The same map goes to both event managers.
     */
    private void tagSubmitFeedback(Response response) {
        HashMap<String, String> newMap = new HashMap<>();

        if (response.getResponseCode() == 200)
            newMap.put("Event State", "Success");
        else
            newMap.put("Event State", "Failure");

        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Login Info", NewEventManager.getLoginInfo());
        newMap.put("Source", getArguments().getString("Source", "null"));

        newMap.put("Request URL", response.getRequest().getUrl());
        newMap.put("Request Body",String.valueOf(response.getRequest().getBodyJson()));

        newMap.put("Response Code",String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("LineItem Feedback",newMap);
        EventManager.tagEvent("LineItem Feedback", newMap);
    }
    /**
     * Lets the owner turn vertical scrolling off; when enabled it defers to LinearLayoutManager's
     * own answer.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        private boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
