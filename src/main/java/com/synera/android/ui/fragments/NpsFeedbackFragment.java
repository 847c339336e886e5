/*
 * Runs a rating-based feedback screen for one order: on view creation it asks the server whether
 * the order may be rated, then shows the rating form, a message panel or a no-connection panel.
 * The status reply is parsed into mFeedBack and mSurvey, and those objects drive the heading texts
 * and which question list appears once a score from 0 to 10 is picked. Submitting posts the score,
 * the order details and the adapter's answers, then opens the line item review screen and finishes
 * the host activity. Both requests share one progress dialog and report their outcome to two event
 * managers. The retry button repeats whichever request last needed the network, based on
 * mSubmitClicked.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CheckNpsAsync;
import com.synera.android.async.NpsFeedbackAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.surveys.FeedBack;
import com.synera.android.models.surveys.Question;
import com.synera.android.models.surveys.Survey;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.LineItemReviewActivity;
import com.synera.android.ui.adapters.SurveyQuestionsAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NpsFeedbackFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
        CheckNpsAsync.CheckNpsLoader, NpsFeedbackAsync.NpsFeedbackLoader, View.OnClickListener {
    private static final String TAG = NpsFeedbackFragment.class.getSimpleName();
    private List<Question> mQuestionsList;
    private SurveyQuestionsAdapter mSurveyAdapter;
    /**
     * Identify the order and user in both requests; they stay empty strings unless the arguments
     * carry all three keys read in onCreate.
     */
    private String mToken = "", mEmail = "", mOrderNo = "";
    RecyclerView mQuestionnaires;
    LinearLayout mQuestionnaireLL;
    TextView mQuestionnaireHeader;
    RelativeLayout mLayoutContainer;
    private RadioGroup mRadioGroup;
    private LinearLayout mFeedbackLL;
    private EditText mReviewText;
    private TextView mTextTitle, mTextCount, mFeedbackDoneTitle;
    private RelativeLayout mFeedbackDoneRL;
    private Button mSubmitButton, mContinueShoppingButton, mRetryButton;
    private LinearLayout mNoInternetLL;
    private SharedPreferencesManager mAppSharedPrefs;
    private ProgressDialog mProgressDialog;
    private AnimationSet mAnimationSet;
    private Context mContext;
    /**
     * Score from 0 to 10 picked in the radio group; null means nothing is picked, and the submit
     * button refuses to send in that case.
     */
    private Integer mGivenRating;
    private NpsFeedbackAsync mNpsFeedbackAsync;
    private CheckNpsAsync mCheckNpsAsync;
    /**
     * Set once the submit button has sent a request, so a later retry resends the feedback instead
     * of repeating the status check.
     */
    private Boolean mSubmitClicked = false;
    /**
     * Parsed status reply; it supplies the headings and is passed on to the review screen. mSurvey
     * is taken from it only when the order is eligible.
     */
    private FeedBack mFeedBack;
    private Survey mSurvey;

    /**
     * The bundle created here holds none of the keys onCreate looks for, so order number, email
     * and token keep their empty defaults unless the caller adds them to these arguments before
     * onCreate runs.
     */
    public static NpsFeedbackFragment newInstance() {
        Bundle args = new Bundle();
        NpsFeedbackFragment fragment = new NpsFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toasts, dialogs and preferences in the callbacks; it is read here rather than
        // per call.
        mContext = getContext();
        Bundle bundle = getArguments();
        // All three keys must be present together; if any is missing, none of the values is taken.
        if (bundle != null && bundle.containsKey("order_number") &&
                bundle.containsKey("user_email") && bundle.containsKey("token")) {
            mOrderNo = bundle.getString("order_number");
            mToken = bundle.getString("token");
            mEmail = bundle.getString("user_email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nps_feedback, container, false);
        // Created before onViewCreated, because the show methods reset this set and add fade-ins
        // to it.
        mAnimationSet = new AnimationSet(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppSharedPrefs = new SharedPreferencesManager(mContext);
        initView(view);
        // Views must be bound first, since the status reply writes to them through
        // onFeedbackStatus.
        checkFeedbackStatus();
    }

    private void initView(View view) {
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
        initRadioGroup(view);
        initFeedbackDone(view);
        initNoInternetView(view);
        initRecyclerView(view);
    }

    private void initRadioGroup(View view) {
        mFeedbackLL = (LinearLayout) view.findViewById(R.id.feedback_layout);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_layout);
        mReviewText = (EditText) view.findViewById(R.id.review_text);
        mTextTitle = (TextView) view.findViewById(R.id.how_likely);
        mTextCount = (TextView) view.findViewById(R.id.word_count);
        mSubmitButton = (Button) view.findViewById(R.id.submit_button);
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.requestFocus();
        // Both the form and its container start hidden, and only a status reply makes a panel
        // visible.
        mFeedbackLL.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.GONE);
        mSubmitButton.setOnClickListener(this);
        mReviewText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters out of 1000
                int counts = 1000 - s.length();
                mTextCount.setText(String.valueOf(counts));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initFeedbackDone(View view) {
        mFeedbackDoneRL = (RelativeLayout) view.findViewById(R.id.feedBackMessage);
        mFeedbackDoneTitle = (TextView) view.findViewById(R.id.message);
        mContinueShoppingButton = (Button) view.findViewById(R.id.continue_shopping);
        mContinueShoppingButton.setOnClickListener(this);
    }

    private void initNoInternetView(View view) {
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.no_internet_ll);
        mRetryButton = (Button) view.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
    }

    private void initRecyclerView(View view) {
        mQuestionnaires = (RecyclerView) view.findViewById(R.id.questionnaire_list);
        mQuestionnaireLL = (LinearLayout) view.findViewById(R.id.nps_questionnaire_ll);
        mQuestionnaireHeader = (TextView) view.findViewById(R.id.questionnaire_header);

        mQuestionnaireLL.setVisibility(View.GONE);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        // With the flag off, canScrollVertically returns false whatever the base manager reports,
        // so the question list itself does not scroll.
        layoutManager.setScrollEnabled(false);
        mQuestionnaires.setLayoutManager(layoutManager);
    }

    // Linear layout manager whose vertical scrolling can be switched off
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
            // Scrolling needs both this flag and the base manager's own check to be true.
            return isScrollEnabled && super.canScrollVertically();
        }
    }


    /**
     * A new adapter is built on each call, so answers held by the previous adapter are dropped
     * when the user changes the score; submitFeedback reads answers from the newest adapter.
     */
    public void populateQuestions() {
        mSurveyAdapter = new SurveyQuestionsAdapter(getActivity(), mQuestionsList);
        mSurveyAdapter.notifyDataSetChanged();
        mQuestionnaires.setAdapter(mSurveyAdapter);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Each of the eleven radio ids maps to its own score; any other id, such as the one a
        // cleared group reports, falls to the default branch.
        switch (checkedId) {
            case R.id.bg_radioButton0:
                mGivenRating = 0;
                break;

            case R.id.bg_radioButton1:
                mGivenRating = 1;
                break;

            case R.id.bg_radioButton2:
                mGivenRating = 2;
                break;

            case R.id.bg_radioButton3:
                mGivenRating = 3;
                break;

            case R.id.bg_radioButton4:
                mGivenRating = 4;
                break;

            case R.id.bg_radioButton5:
                mGivenRating = 5;
                break;
            case R.id.bg_radioButton6:
                mGivenRating = 6;
                break;

            case R.id.bg_radioButton7:
                mGivenRating = 7;
                break;

            case R.id.bg_radioButton8:
                mGivenRating = 8;
                break;

            case R.id.bg_radioButton9:
                mGivenRating = 9;
                break;

            case R.id.bg_radioButton10:
                mGivenRating = 10;
                break;

            default:
                // Clearing the score also hides the question block, so no stale questions stay on
                // screen.
                mGivenRating = null;
                mQuestionnaireLL.setVisibility(View.GONE);
                break;
        }
        // mSurvey is set only after an eligible status reply, and mFeedBack is always parsed
        // before it. A score picked earlier is stored but loads no questions.
        if (mSurvey != null && mGivenRating != null) {
            // 0-6 detractors, 7-8 neutral, 9-10 promoters
            if (mGivenRating >= 0 && mGivenRating <= 6) {
                mQuestionsList = mSurvey.getDetractors();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getDetractorsSubHeading());

            } else if (mGivenRating >= 7 && mGivenRating <= 8) {
                mQuestionsList = mSurvey.getNeutral();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getNeutralSubHeading());
            } else if (mGivenRating >= 9 && mGivenRating <= 10) {
                mQuestionsList = mSurvey.getPromoters();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getPromotersSubHeading());
            }

            // The questions block is shown only if the chosen group has at least one question, but
            // the adapter is still built for an empty list, so submitFeedback can proceed.
            if (mQuestionsList.size() > 0) {
                mQuestionnaireLL.setVisibility(View.VISIBLE);
            } else {
                mQuestionnaireLL.setVisibility(View.GONE);
            }
            populateQuestions();
            Logger.d(TAG, mQuestionsList.toString());
        }

    }

    @Override
    public void submitFeedback() {
        // Without an adapter no score has loaded questions yet, so the call returns without
        // sending anything or showing a dialog.
        if (isAdded() && mSurveyAdapter != null) {
            mProgressDialog = ProgressDialog.show(mContext, null, "Submitting Feedback");
            String url = "https://api.storefront.example/api/v1/surveys";
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
            // For a logged-in user the session headers come from the stored login response, taking
            // the first element of each header array under mHeaders.
            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                    headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + head.getJSONArray("Token-Type").get(0).toString());
                    headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                    Logger.v("UID", "UID: " + head.getJSONArray("Uid").get(0).toString());
                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    e.printStackTrace();
                }
            }

            try {
                JSONObject body = new JSONObject();
                body.put("order_number", String.valueOf(mOrderNo));
                body.put("user_email", String.valueOf(mEmail));
                body.put("token", mToken);
                // The rating comes from the last radio choice; the submit button only calls this
                // method when it is set.
                body.put("rating", mGivenRating);
                // The answers key is left out of the body when the adapter holds no answers.
                if (mSurveyAdapter.getAnswers() != null && mSurveyAdapter.getAnswers().length() > 0) {
                    body.put("answers", mSurveyAdapter.getAnswers());
                }

                Logger.v("FEEDBACK", "FEEDBACK: " + body.toString());
                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                        .setHeaders(headerMap).setBodyJson(body).build();
                mNpsFeedbackAsync = new NpsFeedbackAsync(this);
                // The result comes back through onFeedbackSubmitSuccessful or
                // onFeedbackSubmitFailed.
                mNpsFeedbackAsync.executeTask(request);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }
    }

    @Override
    public void onFeedbackSubmitSuccessful(Response response) {
        // A reply that arrives after the fragment is detached is dropped, and so is its dialog
        // dismissal and event tag.
        if (isAdded()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Only a 200 leads on to the review screen; any other code reaching this callback just
            // closes the dialog and is not tagged.
            if (response.getResponseCode() == 200) {
                Utils.makeCustomToast(mContext, "Thank you for Feedback", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may be detached during the 1500 ms
                        // delay, and showLineItemReviews needs the activity.
                        if (isAdded()) {
                            showLineItemReviews();
                        }
                    }
                }, 1500);
                tagFeedbackSubmitSuccess(response);
            }
        }
    }

    @Override
    public void onFeedbackSubmitFailed(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Code 0 is treated as no connection: the no-internet panel is shown and retry will
            // resubmit because mSubmitClicked is set.
            if (response.getResponseCode() == 0) {
                showNoInternet();
                Utils.showSnackbar("No Internet Connection", getActivity());
            } else if (response.getResponseCode() == 400) {
                // A 400 still moves on to the review screen, just like a successful submit.
                showLineItemReviews();
            } else if (response.getResponseCode() == 500) {
                Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
            }

            // Every failure is tagged, including codes that get no message of their own.
            tagFeedbackSubmitFailed(response);
        }
    }

    private void tagFeedbackSubmitSuccess(Response response) {
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Login Info", NewEventManager.getLoginInfo());
        // When the arguments have no Source entry, the literal text "null" is recorded.
        newMap.put("Source", getArguments().getString("Source", "null"));
        newMap.put("Request URL", response.getRequest().getUrl());
        // The sent body is logged along with the outcome; String.valueOf turns a missing body into
        // the text "null".
        newMap.put("Request Body", String.valueOf(response.getRequest().getBodyJson()));
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("NPS_FeedBack", newMap);
        EventManager.tagEvent("NPS_FeedBack", newMap);
    }

    private void tagFeedbackSubmitFailed(Response response) {
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Failure");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Login Info", NewEventManager.getLoginInfo());
        newMap.put("Source", getArguments().getString("Source", "null"));
        newMap.put("Request URL", response.getRequest().getUrl());
        newMap.put("Request Body", String.valueOf(response.getRequest().getBodyJson()));
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("NPS_FeedBack", newMap);
        EventManager.tagEvent("NPS_FeedBack", newMap);
    }

    private void showLineItemReviews() {
        Intent intent = new Intent(getActivity(), LineItemReviewActivity.class);
        Bundle bundle = new Bundle();
        // The review screen receives this fragment's own arguments nested under one key, the
        // status reply serialized back to JSON, and this class name as its source.
        bundle.putBundle("FEEDBACK_DETAILS", getArguments());
        com.google.gson.Gson gson = new Gson();
        String feedback = gson.toJson(mFeedBack, FeedBack.class);
        bundle.putString("RESPONSE", feedback);
        bundle.putString("Source", TAG);
        intent.putExtras(bundle);
        startActivity(intent);
        // The host activity is finished after the start, so going back does not return to this
        // form.
        getActivity().finish();
    }


    @Override
    public void checkFeedbackStatus() {
        if (isAdded()) {
            mProgressDialog = ProgressDialog.show(mContext, null, "Checking Feedback Status");
            // Each query value is URL encoded, so characters such as a plus sign or an at sign in
            // the email survive the query string.
            String url = "https://api.storefront.example/api/v1/surveys/questions?"
                    + "&user_email=" + Uri.encode(mEmail)
                    + "&order_number=" + Uri.encode(mOrderNo)
                    + "&token=" + Uri.encode(mToken);
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
            // Same session header lookup as in submitFeedback, with the same behavior when parsing
            // fails.
            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                    headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + head.getJSONArray("Token-Type").get(0).toString());
                    headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                    Logger.v("UID", "UID: " + head.getJSONArray("Uid").get(0).toString());
                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    e.printStackTrace();
                }
            }
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap)
                    .build();
            mCheckNpsAsync = new CheckNpsAsync(this);
            // The reply comes back through onFeedbackStatus.
            mCheckNpsAsync.executeTask(request);
        }
    }

    /**
     * Needs mFeedBack to be non-null; it is called only after an eligible status reply or from a
     * retry after a submit, and both come after that reply.
     */
    private void showFeedback() {
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.VISIBLE);
        // The form title comes from the server headings, not from a local string.
        mTextTitle.setText(mFeedBack.getHeadings().getSurveyHeading());
        mFeedbackDoneRL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFeedbackLL));
    }

    /**
     * Shows a message panel in place of the form; the second argument is not read.
     */
    private void showFeedbackDone(String message, Boolean cont) {
        mAnimationSet.reset();
        mFeedbackLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);
        mFeedbackDoneTitle.setText(message);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFeedbackDoneRL));
    }

    /**
     * Hides the whole container, form and message panel alike, so only the no-internet panel can
     * appear.
     */
    private void showNoInternet() {
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }


    @Override
    public void onFeedbackStatus(Response response) {
        // The shared dialog is closed first, whatever the outcome.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        com.google.gson.Gson gson = new Gson();
        if (response.getResponseCode() == 200) {
            mFeedBack = gson.fromJson(response.getBody(), FeedBack.class);

            // Eligibility decides between the form and the done message; only the eligible branch
            // stores the survey that onCheckedChanged needs.
            if (mFeedBack.getFeedbackEligibility()) {
                mSurvey = mFeedBack.getSurvey();
                // The form is shown 300 ms later and not right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFeedback();
                    }
                }, 300);
            } else {
                showFeedbackDone(getResources().getString(R.string.feedback_done), false);
            }

        } else if (response.getResponseCode() == 0) {
            showNoInternet();
            Utils.showSnackbar("No Internet Connection", getActivity());
        } else if (response.getResponseCode() == 401) {
            showFeedbackDone(getResources().getString(R.string.unauthorized), false);
            Toast.makeText(mContext, "Token Invalid", Toast.LENGTH_SHORT).show();
        } else if (response.getResponseCode() == 400) {
            showFeedbackDone(getResources().getString(R.string.order_not_found), false);
            Toast.makeText(mContext, "Order not Found.", Toast.LENGTH_SHORT).show();
        } else {
            showFeedbackDone(getResources().getString(R.string.internal_server_error), false);
            Toast.makeText(mContext, "Server Error", Toast.LENGTH_SHORT).show();
        }
        // Every status reply is tagged, whichever branch ran.
        tagFeedbackStatus(response);
    }

    private void tagFeedbackStatus(Response response) {
        HashMap<String, String> newMap = new HashMap<>();
        if (response.getResponseCode() == 200) {
            newMap.put("Event State", "Success");
        } else {
            newMap.put("Event State", "Failure");
        }
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Login Info", NewEventManager.getLoginInfo());
        newMap.put("Source", getArguments().getString("Source", "null"));
        newMap.put("Request URL", response.getRequest().getUrl());
        // A missing body is recorded as the word error so the map never holds a null response.
        if (response.getBody() != null) {
            newMap.put("Response", response.getBody());
        } else {
            newMap.put("Response", "error");
        }
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("NPS Feedback Status", newMap);
        EventManager.tagEvent("NPS Feedback Status", newMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is tied to this screen, so it is closed here; otherwise it would stay up
        // after the fragment goes.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Each pending request that is not already cancelled is cancelled and its reference
        // dropped, which keeps its callbacks from acting on a destroyed fragment.
        if (mNpsFeedbackAsync != null && !mNpsFeedbackAsync.isCancelled()) {
            mNpsFeedbackAsync.cancel(true);
            mNpsFeedbackAsync = null;
        }
        if (mCheckNpsAsync != null && !mCheckNpsAsync.isCancelled()) {
            mCheckNpsAsync.cancel(true);
            mCheckNpsAsync = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button: {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // mSubmitClicked picks the request to repeat: a failed submit is sent again
                    // with the form shown, otherwise the status check runs again.
                    if (mSubmitClicked) {
                        showFeedback();
                        submitFeedback();
                    } else {
                        checkFeedbackStatus();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.submit_button: {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // The network is checked before the score, so with no connection the user is
                    // told that first, even if no score was picked.
                    if (mGivenRating != null) {
                        mSubmitClicked = true;
                        submitFeedback();
                    } else {
                        Toast.makeText(mContext, "Rate Us!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.continue_shopping: {
                Utils.startTabbedHomeActivityWithTarget(getActivity(), "Home");
                break;
            }
            default:
                break;
        }
    }
}
