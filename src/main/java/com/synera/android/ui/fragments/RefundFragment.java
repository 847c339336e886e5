/*
 * Collects the refund method and bank account details for a product return and sends the return to
 * the server. When hosted by ReturnProductsDetailActivity it acts as the last page of a paged
 * return flow, with refund-type radio buttons and Prev/Next buttons; under any other host, a
 * single Submit button updates an existing return (some checks single out BankFormActivity). Bank
 * data arrives through a chain of async lookups: the user's saved bank details, then the full bank
 * list, then branches for the chosen bank, then the IFSC for the chosen branch, each reporting
 * back through the loader callbacks this fragment implements. On submit the form is validated,
 * changed bank details are first saved to the server, and only then is the return JSON built from
 * the saved values and sent with Volley. The spinner name lists also hold placeholder entries such
 * as "Select Bank", "Load More" and "Retry"; selecting one triggers a reload instead of counting
 * as a real choice.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.BankDetailsVerificationAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.widgets.CustomSearchableSpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every async callback below first checks isAdded(), so a result that arrives after the fragment
 * has left its activity changes nothing.
 */
public class RefundFragment extends Fragment implements UserBankListAsync.UserBankDetailsLoader, BankListAsync.BankListLoader, BranchesAsync.BranchesLoader, IFSCAsync.IFSCLoader, BankDetailsVerificationAsync.BankDetailsVerifier {
    private final String TAG = RefundFragment.class.getSimpleName();

    private UserBankDetails mUserBankDetails;
    private ReturnSuccess mReturnSuccess;
    private fetchIFSCfromBranch mFetchedIFSCfromBranch;

    private Context mContext;
    private Gson gson;
    private SharedPreferencesManager mSharedPreferencesManager;
    private BanksList mBankList;
    private BranchesList mBranchesList;
    private View mView;
    private LinearLayout mSubmitLayout, mPrevNextLayout;
    private RippleView mSubmitRippleView, mPrevRippleView, mNextRippleView;
    private LinearLayout mRefundTypesLayout;
    private RadioGroup mRefundTypeRadioGroup;
    private ScrollView mBankDetailsScrollView;
    private LinearLayout mBankDetailsLayout;
    private RelativeLayout mBankNameSpinnerLayout, mBranchNameSpinnerLayout;
    private CustomSearchableSpinner mBankNameSearchableSpinner, mBranchNameSearchableSpinner;
    private TextInputLayout mAccountNumberTextInputLayout, mIfscCodeTextInputLayout;
    private EditText mAccountNumberEditText, mAccountHolderNameEditText, mIfscCodeEditText;
    private View mKeyboardHackFooterView;

    private BankListAsync mBankListAsync;
    private BranchesAsync mBranchesAsync;
    private IFSCAsync mIFSCAsync;
    private UserBankListAsync mUserBankListAsync;
    private BankDetailsVerificationAsync mBankDetailsVerificationAsync;

    /**
     * mBankNamesList and mBankDetaisList are used as parallel lists: index i in both describes the
     * same bank. That is how the bank spinner's selected position is mapped to an account-number
     * length, so any insert or removal must be made in both lists at the same index.
     */
    private ArrayList<String> mBankNamesList, mBranchNamesList;
    private ArrayList<BankDetail> mBankDetaisList;
    private ArrayList<LineItem> mSelectedReturnableProducts;
    private JSONObject mReturnObject;

    private ProgressDialog mProgressDialog;

    private View mProgressIndicatorView;
    /**
     * Timestamps come from System.currentTimeMillis() and are stored as doubles; the end minus the
     * start is reported as elapsed milliseconds in the analytics events.
     */
    private double mBankDetailsStartTime, mBankDetailsEndTime;
    private double mReturnStartTime, mReturnEndTime;

    private boolean mIsAccountNumberEditTextFocus = false;
    private boolean mIsIfscCodeEditTextFocus = false;

    /**
     * Read from the "Require Bank Info" argument; together with a refund type of "refund", it
     * decides whether the bank form is shown, validated and verified on the Next path.
     */
    private boolean mRequireBankInfo;

    /**
     * Current on-screen choices, updated by the spinner listeners and text watchers; mPrevBankName
     * is set only when values are restored from the activity and is only logged.
     */
    private String mBankName = "";
    private String mPrevBankName = "";
    private String mBranchName = "";
    private String mAccountHolderName = "";
    private String mAccountNumber = "";
    private String mIfscCode = "";
    private int mBankNamePosition = 0, mBranchNamePosition = 0;

    /**
     * Bank details last known to be stored on the server: filled from the saved-details fetch and
     * overwritten only after a 200 verification. Return payloads are built from these, not from
     * the current fields, so an edited value reaches a return only after verification succeeds.
     */
    private String mSavedBankName = "";
    private String mSavedBranchName = "";
    private String mSavedIfscCode = "";
    private String mSavedAccountHolderName = "";
    private String mSavedAccountNumber = "";
    /**
     * "New Return" or "Pending Return", chosen by host activity in onViewCreated and sent as the
     * Source of each analytics event.
     */
    private String mSource = "";

    /**
     * A radio button's id is its index in mRefundTypes, so a checked id maps straight to a label;
     * only the label "refund" (any case) brings in the bank form.
     */
    private String[] mRefundTypes;
    private String mRefundType = "";
    private String mOrderId = "", mReturnId = "", mErrorMessage = "";

    /**
     * Fixed account-number length of the selected bank, copied from its BankDetail; 0 means no
     * fixed length, which turns off the length check and lets the field accept up to 100
     * characters.
     */
    private int mAccountNumberLength = 0;
    /**
     * mIsUserBankDetailFetched becomes true once the saved-details request returns 200 or 204;
     * mIsUserBankDetailPresent picks PUT over POST when verifying; mShouldLoadBranches is false
     * only to let one bank-spinner selection pass without loading branches.
     */
    private boolean mIsUserBankDetailFetched = false, mIsUserBankDetailPresent = false, mShouldLoadBranches = true, mShouldLoadIfscCode = true, mShouldDisableAccountNumberMaxCounter = true, mShouldVerifyBankDetails = true;

    private Snackbar snackbar;
    /**
     * mShowBankListLoadFailToast keeps the first bank-list failure silent while the network is up;
     * mOpenSpinner asks the next spinner rebind to reopen its dropdown after a "Load More" reload.
     */
    private boolean mShowBankListLoadFailToast = false, mOpenSpinner = false;
    /**
     * Count of images put into the last products payload; submitReturn scales the request timeout
     * by it.
     */
    private int mNumberOfImages = 0;

    @Override
    public void onAttach(Context context) {
        // The context is stored before anything else runs, because onCreate builds the preferences
        // manager from it.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");

        super.onCreate(savedInstanceState);

        // The preferences manager supplies the stored login response whose "mHeaders" object
        // provides the auth headers for each server request.
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refund, container, false);

        mView = v;

        // The soft keyboard is hidden as soon as the view exists, so the form doesn't open with
        // the keyboard covering it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity decides the mode: a new return reads the refund types and order id
        // from the arguments, while any other host reads the id of the return being updated.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypes = getArguments().getStringArray("Refund Types");

            mOrderId = getArguments().getString("Order ID");

            mSource = "New Return";
        } else {
            mReturnId = getArguments().getString("Return Id");

            mSource = "Pending Return";
        }

        // Bundle.getBoolean gives false when the key is absent, which hides the bank form on the
        // new-return path.
        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");

        // Empty lists are created before initViews so every later size check has a list to read;
        // getSavedBankDetails may replace them with lists held by the activity.
        mBankNamesList = new ArrayList<>();

        mBankDetaisList = new ArrayList<>();

        mBranchNamesList = new ArrayList<>();

        initViews();
    }

    @Override
    public void onResume() {
        // A refund with no bank names loaded means the earlier load failed, so the retry snackbar
        // is shown again on resume; otherwise any leftover snackbar is dismissed.
        if ((mBankNamesList == null || mBankNamesList.size() == 0) && mRefundType.equalsIgnoreCase("refund")) {
            showSnackbar("No Internet Connection");
        } else {
            hideSnackbar();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // When the page becomes visible with the bank form showing and no banks loaded, the
            // retry snackbar returns; when the page is hidden, the snackbar is dismissed so it
            // doesn't sit over other pages.
            if (mBankDetailsLayout.getVisibility() == View.VISIBLE && mBankNamesList.size() == 0) {
                showSnackbar("No Internet Connection");
            } else {
                hideSnackbar();
            }
        } else {
            hideSnackbar();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initViews() {
        // Order matters here: initBottomLayout assigns the scroll view that the refund-type
        // listener scrolls, and getSavedBankDetails must restore the lists before initRefundTypes
        // checks their size and initBankDetails rebinds the spinners.
        setupUI(mView);

        initProgressDialog();

        initBottomLayout();

        getSavedBankDetails();

        initRefundTypes();

        initBankDetails();
    }

    /**
     * Walks the whole view tree so that touching any view other than a text field or searchable
     * spinner hides the keyboard.
     */
    private void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof CustomSearchableSpinner)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    Utils.hideSoftKeyboard(getActivity());

                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive it after the keyboard is hidden.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Each child is visited recursively, so nested layouts get the listener too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    private void initRefundTypes() {
        mRefundTypesLayout = (LinearLayout) mView.findViewById(R.id.refund_types_layout);

        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypesLayout.setVisibility(View.VISIBLE);

            mRefundTypeRadioGroup = (RadioGroup) mView.findViewById(R.id.refundTypeRadioGroup);

            // One LayoutParams object with a 50 px bottom margin is shared by all radio buttons to
            // space them vertically.
            RadioGroup.LayoutParams rb_params = new RadioGroup.LayoutParams(getActivity().getBaseContext(), null);

            rb_params.setMargins(0, 0, 0, 50);

            mBankDetailsLayout = (LinearLayout) mView.findViewById(R.id.bankDetailsLayout);

            int i = 0;
            // The loop index becomes the button id, which lets the change listener use checkedId
            // directly as an index into mRefundTypes.
            for (String refundType : mRefundTypes) {
                AppCompatRadioButton rb = new AppCompatRadioButton(getActivity());
                rb.setText(refundType);
                rb.setId(i);
                rb.setLayoutParams(rb_params);
                mRefundTypeRadioGroup.addView(rb);
                i++;
            }

            mRefundTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Logger.d("debuglogging", TAG + " : initRefundTypes() : onCheckedChanged() : checkedId : " + checkedId);

                    mRefundType = mRefundTypes[checkedId];

                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund")) {
                        mBankDetailsLayout.setVisibility(View.VISIBLE);

                        // Scrolling down by 1000 dp (converted to pixels) brings the newly shown
                        // bank form into view.
                        final int dp = DensityUtils.getPxFromDp(1000);

                        mBankDetailsScrollView.smoothScrollBy(0, dp);

                        // Saved bank details are requested only if they have not been fetched yet
                        // or no bank names are loaded, so switching refund types back and forth
                        // doesn't refetch.
                        if (!mIsUserBankDetailFetched || mBankNamesList.size() == 0) {
                            getUserBankDetails();
                        }

                    } else {
                        mBankDetailsLayout.setVisibility(View.GONE);

                        hideSnackbar();
                    }
                }
            });

            // check(0) fires the listener at once, so the first refund type is preselected and its
            // bank-form visibility and loading take effect on start.
            mRefundTypeRadioGroup.check(0);

        } else {
            mRefundTypesLayout.setVisibility(View.GONE);

            // Hosts other than the new-return activity always show the bank form, so the saved
            // details are fetched straight away.
            if (!mIsUserBankDetailFetched || mBankNamesList.size() == 0) {
                getUserBankDetails();
            }
        }

    }

    private void initBankDetails() {
        mBankNameSpinnerLayout = (RelativeLayout) mView.findViewById(R.id.bankNameSpinnerLayout);

        mBankNameSearchableSpinner = (CustomSearchableSpinner) mView.findViewById(R.id.bankNameSearchableSpinner);

        mBankNameSearchableSpinner.setTitle("Enter Bank Name");

        mBranchNameSpinnerLayout = (RelativeLayout) mView.findViewById(R.id.branchNameSpinnerLayout);

        mBranchNameSearchableSpinner = (CustomSearchableSpinner) mView.findViewById(R.id.branchNameSearchableSpinner);

        mBranchNameSearchableSpinner.setTitle("Enter Branch Name");

        mAccountNumberTextInputLayout = (TextInputLayout) mView.findViewById(R.id.accountNumberTextInputLayout);

        mAccountNumberEditText = (EditText) mView.findViewById(R.id.accountNumberEditText);

        mIfscCodeTextInputLayout = (TextInputLayout) mView.findViewById(R.id.ifsc_textinputlayout);

        mIfscCodeEditText = (EditText) mView.findViewById(R.id.ifscCodeEditText);

        // When the lists were restored from the activity, branch loading is switched off so the
        // spinner's first selection callback reuses the restored branch list; that callback's else
        // branch switches it back on one second later.
        if (mBankNamesList.size() > 0) {
            mShouldLoadBranches = false;

            if (mBankDetaisList.size() > 0 && mBankDetaisList.get(mBankNamePosition).getAccountNoLength() > 0) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : should disable max counter : false");
            } else {
                Logger.d("debuglogging", TAG + " : initBankDetails() : should disable max counter : not false");
            }

            mShouldLoadIfscCode = false;

            Logger.d("debuglogging", TAG + " : initBankDetails() : set bank name spinner");

            setBankNameSpinner();

            setBranchNameSpinner();
        }

        mIfscCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : onTextChanged() : ifsc code : " + s.toString());

                // The hint counts characters against the 11 an IFSC needs, e.g. typing "SBIN"
                // shows "IFSC Code ( 4 / 11 )".
                mIfscCodeTextInputLayout.setHint("IFSC Code ( " + s.length() + " / 11 )");

                // mIfscCode is trimmed and upper-cased in both callbacks, so it tracks the field
                // in upper case even though the field keeps what was typed.
                mIfscCode = s.toString().trim().toUpperCase();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : afterTextChanged() : ifsc code : " + s.toString());

                mIfscCode = s.toString().trim().toUpperCase();
            }
        });

        // Restored values are written back only after the watchers are attached, so setText also
        // refreshes the hints and the member fields.
        if (mIfscCode != null && !mIfscCode.trim().isEmpty()) {
            mIfscCodeEditText.setText(mIfscCode);
        }

        mAccountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAccountNumber = s.toString().trim();

                // A bank-specific length between 1 and 99 sets both the counter hint and a
                // matching max-length filter, e.g. length 11 with "12345" typed shows "Account
                // Number ( 5 / 11 )"; otherwise the hint is plain and input is capped at 100. The
                // filter changes only on the next text change after a bank is picked.
                if (mAccountNumberLength > 0 && mAccountNumberLength < 100) {
                    mAccountNumberTextInputLayout.setHint("Account Number ( " + s.length() + " / " + mAccountNumberLength + " )");

                    mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAccountNumberLength)});
                } else {
                    mAccountNumberTextInputLayout.setHint("Account Number");

                    mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (mAccountNumber != null && !mAccountNumber.trim().isEmpty()) {
            mAccountNumberEditText.setText(mAccountNumber);
        }

        mAccountHolderNameEditText = (EditText) mView.findViewById(R.id.accountHolderNameEditText);

        if (mAccountHolderName != null && !mAccountHolderName.trim().isEmpty()) {
            mAccountHolderNameEditText.setText(mAccountHolderName);
        }

        mKeyboardHackFooterView = mView.findViewById(R.id.keyboard_hack_footer_view);

        // The footer view starts hidden.
        mKeyboardHackFooterView.setVisibility(View.GONE);
    }

    private void initBottomLayout() {
        mBankDetailsScrollView = (ScrollView) mView.findViewById(R.id.bank_details_scrollview);

        mBankDetailsScrollView.setSmoothScrollingEnabled(true);

        mPrevNextLayout = (LinearLayout) mView.findViewById(R.id.prev_next_layout);

        mSubmitLayout = (LinearLayout) mView.findViewById(R.id.submit_layout);

        // A new return gets Prev/Next buttons for the paged flow; any other host gets a single
        // Submit button.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mSubmitLayout.setVisibility(View.GONE);

            mPrevNextLayout.setVisibility(View.VISIBLE);

            initPrevButton();

            initNextButton();
        } else {
            mSubmitLayout.setVisibility(View.VISIBLE);

            initSubmitButton();
        }
    }

    private void getSavedBankDetails() {
        // Values are restored only when the activity already holds a non-empty bank list, which
        // happens when the user comes back to this page after saveBankDetails ran.
        if (getActivity() instanceof ReturnProductsDetailActivity && ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList().size() > 0) {
            mBankNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList();

            Logger.d("debuglogging", TAG + " : getSavedBankDetails() : bank names list size : " + mBankNamesList.size());

            mBankDetaisList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankDetailsList();

            mBankName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankName();

            mPrevBankName = mBankName;

            mBankNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamePosition();

            mBranchNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamesList();

            Logger.d("debuglogging", TAG + " : getSavedBankDetails() : branch names list size : " + mBranchNamesList.size());

            mBranchName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchName();

            mBranchNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamePosition();

            Logger.d("debuglogging", TAG + " : getSavedBankDetails() : branch name position : " + mBranchNamePosition);

            mIfscCode = ((ReturnProductsDetailActivity) getActivity()).getmSelectedIfscCode();

            mAccountHolderName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountHoldersName();

            mAccountNumber = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountNumber();
        }
    }

    /**
     * Copies the lists, positions and field values into the host activity so they survive when
     * this page is left and rebuilt; other hosts keep nothing.
     */
    private void saveBankDetails() {
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankNamesList(mBankNamesList);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankDetailsList(mBankDetaisList);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankName(mBankName);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankNamePosition(mBankNamePosition);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchNamesList(mBranchNamesList);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchName(mBranchName);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchNamePosition(mBranchNamePosition);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedIfscCode(mIfscCode);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedAccountHoldersName(mAccountHolderName);

            ((ReturnProductsDetailActivity) getActivity()).setmSelectedAccountNumber(mAccountNumber);
        }
    }

    private void initPrevButton() {
        mPrevRippleView = (RippleView) mView.findViewById(R.id.prev_ripple_view);

        mPrevRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Saves before going back so the form can be restored by getSavedBankDetails when
                // the page is shown again.
                saveBankDetails();

                ((ReturnProductsDetailActivity) getActivity()).onPrevButtonClicked();
            }
        });
    }

    private void initNextButton() {
        mNextRippleView = (RippleView) mView.findViewById(R.id.next_ripple_view);

        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Next runs validation first; a failed check leaves mErrorMessage set for the
                // toast instead of sending anything.
                if (isValid()) {

                    // Verification runs only for a bank refund whose values differ from the saved
                    // ones; a 200 from verification then calls startReturn itself, so both paths
                    // end in the same submission.
                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund") && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        startReturn();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initNextButton() : error : " + mErrorMessage);
                    // If a check failed without setting a message, the generic mandatory-fields
                    // toast is shown instead.
                    if (!mErrorMessage.trim().isEmpty()) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initSubmitButton() {
        Logger.d("debuglogging", TAG + " : initSubmitButton()");

        mSubmitRippleView = (RippleView) mView.findViewById(R.id.submit_rippleview);

        mSubmitRippleView.setVisibility(View.VISIBLE);

        mSubmitRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Logger.d("debuglogging", TAG + " : initSubmitButton() : submit button clicked");

                if (isValid()) {

                    // On the Submit path verification runs only under BankFormActivity; other
                    // hosts submit directly once validation passes.
                    if (getActivity() instanceof BankFormActivity && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        startReturn();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initSubmitButton() : error : " + mErrorMessage);
                    if (!mErrorMessage.trim().isEmpty()) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
    }

    /**
     * One dialog is reused for every request, with only its message replaced; it cannot be
     * cancelled by the user and is closed by the matching callback.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);

        mProgressDialog.show();

        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void getUserBankDetails() {
        try {
            // Start time for the analytics event; the callbacks set the end time.
            mBankDetailsStartTime = System.currentTimeMillis();

            String url = "https://api.shop.example/api/v1/user/bank_detail";

            HashMap<String, String> headerMap = new HashMap<>();

            // Auth headers take the first element of each array under "mHeaders" in the stored
            // login response; a missing key or unparsable response throws, which the catch below
            // only logs, so no request or dialog appears.
            JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");

            headerMap.put("Token", getString(R.string.token));

            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());

            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());

            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());

            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());

            headerMap.put("Device-ID", NetworkUtil.getDeviceId(mContext));

            headerMap.put("app_source", NetworkUtil.getSource());

            headerMap.put("app_version", NetworkUtil.getAppVersion());

            headerMap.put("Sub-App", EventManager.SUB_APP);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap).build();

            mUserBankListAsync = new UserBankListAsync(this);

            mUserBankListAsync.execute(request);

            showProgressDialog("Loading Bank Details...");

            // Watchdog for the request: after EventManager.RESPONSE_TIMEOUT milliseconds it checks
            // whether the fetch ever completed; the one-second ticks do nothing.
            new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Logger.d("debuglogging", TAG + " : getUserBankDetails() : count down timer : on finish");

                    if (isAdded()) {

                        // Only a fetch that is still unfinished, with no banks loaded and no
                        // snackbar already on screen, is treated as timed out; it is then reported
                        // as a null-response failure, which shows the retry snackbar.
                        if (!mIsUserBankDetailFetched && mBankNamesList.size() <= 0 && (snackbar == null || snackbar != null && !snackbar.isShown())) {
                            hideProgressDialog();

                            onUserBankDetailsFailed(null);

                            // The still-running task is cancelled so a late result can't overwrite
                            // the failure state.
                            if (mUserBankListAsync.getStatus() == AsyncTask.Status.RUNNING) {
                                mUserBankListAsync.cancel(true);
                            }
                        }
                    }

                }
            }.start();

        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getUserBankDetails() : exception : " + e.toString());

            CrashReportManager.logException(TAG + " : getUserBankDetails() : error in sending request\n" + e.toString());
        }
    }

    @Override
    public void onUserBankDetailsSuccess(com.synera.android.network.Response response) {

        if (isAdded()) {
            // Marks the fetch done before parsing, so the watchdog timer does nothing even if
            // parsing then fails.
            mIsUserBankDetailFetched = true;

            hideProgressDialog();

            mBankDetailsEndTime = System.currentTimeMillis();

            try {
                // The event is tagged with 200, since this callback is the success path.
                tagUserBankDetailsSuccess(response.getRequest().getUrl(), 200, response.getBody());

                gson = new Gson();

                mUserBankDetails = gson.fromJson(response.getBody(), UserBankDetails.class);

                if (mUserBankDetails != null && mUserBankDetails.getBankDetails() != null) {

                    // Each non-null saved field is copied to both its saved and its current value
                    // and put into its input, so an untouched form already equals the saved
                    // details.
                    if (mUserBankDetails.getBankDetails().getBankName() != null) {
                        mSavedBankName = mUserBankDetails.getBankDetails().getBankName();
                        mBankName = mSavedBankName;
                    }

                    if (mUserBankDetails.getBankDetails().getBranch() != null) {
                        mSavedBranchName = mUserBankDetails.getBankDetails().getBranch();
                        mBranchName = mSavedBranchName;
                        // The saved branch becomes the first branch entry; "Load More" is added
                        // after it below.
                        mBranchNamesList.add(mSavedBranchName);
                    }

                    if (mUserBankDetails.getBankDetails().getIfscCode() != null) {
                        mSavedIfscCode = mUserBankDetails.getBankDetails().getIfscCode();
                        mIfscCode = mSavedIfscCode;
                        mIfscCodeEditText.setText(mSavedIfscCode);
                    }

                    // The saved bank enters the spinner list only when an account number is saved
                    // too, and its BankDetail takes the saved number's length, e.g. a 12-digit
                    // saved number makes 12 the required length.
                    if (mUserBankDetails.getBankDetails().getAccountNumber() != null) {
                        mSavedAccountNumber = mUserBankDetails.getBankDetails().getAccountNumber();
                        mAccountNumber = mSavedAccountNumber;

                        BankDetail bankDetail = new BankDetail();
                        bankDetail.setId(0);
                        bankDetail.setBankName(mSavedBankName);
                        bankDetail.setAccountNoLength(mSavedAccountNumber.length());

                        mBankDetaisList.add(bankDetail);
                        mBankNamesList.add(mSavedBankName);

                        mAccountNumberEditText.setText(mSavedAccountNumber);
                    }

                    if (mUserBankDetails.getBankDetails().getAccountHolderName() != null) {
                        mSavedAccountHolderName = mUserBankDetails.getBankDetails().getAccountHolderName();
                        mAccountHolderName = mSavedAccountHolderName;

                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                    }

                    // Marks that the server already holds details, so a later verification uses
                    // PUT instead of POST.
                    mIsUserBankDetailPresent = true;

                    // With all fields present, the spinners end up as [saved bank, "Load More"]
                    // and [saved branch, "Load More"]; the full lists are fetched only when "Load
                    // More" is chosen.
                    BankDetail bankDetail = new BankDetail();
                    bankDetail.setId(0);
                    bankDetail.setBankName("Load More");
                    bankDetail.setAccountNoLength(0);
                    mBankDetaisList.add(bankDetail);
                    mBankNamesList.add("Load More");

                    Logger.d("debuglogging", TAG + " : onUserBankDetailsSuccess() : set bank name spinner");

                    setBankNameSpinner();

                    mBranchNamesList.add("Load More");
                    setBranchNameSpinner();

                    // Scrolls the form to the bottom after the saved details are filled in.
                    mBankDetailsScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                } else {
                    // No saved details means the user must choose from the full bank list, so it
                    // is fetched directly.
                    getBanks();
                }

            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onUserBankDetailsSuccess() : exception : " + e.toString());

                CrashReportManager.logException(TAG + " : onUserBankDetailsSuccess()\n" + e.toString());

                // A body that cannot be parsed falls back to loading the full bank list, so the
                // user can still fill in the form.
                getBanks();
            }
        }
    }

    @Override
    public void onUserBankDetailsFailed(com.synera.android.network.Response response) {

        if (isAdded()) {

            hideProgressDialog();

            mBankDetailsEndTime = System.currentTimeMillis();


            int responseCode = 0;
            String error = "";
            if (response != null) {
                responseCode = response.getResponseCode();
                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed() : response code : " + responseCode);

                // A 204 means the user has no saved details, not a failure: the fetch counts as
                // done and the full bank list is loaded.
                if (responseCode == 204) {
                    //No content for bank details api.

                    error = "No content";

                    mIsUserBankDetailFetched = true;

                    getBanks();

                } else {
                    // Any other code, or no response at all, is shown as a connectivity problem
                    // with a retry snackbar, and the fetch stays marked as not done so it can be
                    // retried.
                    mIsUserBankDetailFetched = false;

                    error = "No Internet Connection";

                    showSnackbar(error);
                }
            } else {
                mIsUserBankDetailFetched = false;

                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed() : response: null");

                error = "No Internet Connection";

                showSnackbar(error);
            }

            // Failure is tagged only when the fetch is still not done, so a 204 is not reported as
            // a failure.
            if (!mIsUserBankDetailFetched) {
                tagUserBankDetailsFailed("https://api.shop.example/api/v1/user/bank_detail", responseCode, error);
            }
        }
    }

    /**
     * Sends a "Bank Details Load" analytics event with the user's email, the source, the full
     * response body and the elapsed milliseconds.
     */
    private void tagUserBankDetailsSuccess(String requestUrl, int responseCode, String response) {
        HashMap<String, String> userBankDetailsMap = new HashMap<>();
        userBankDetailsMap.put("Event State", "Success");
        userBankDetailsMap.put("Email Id", NewEventManager.getEmailId());
        userBankDetailsMap.put("Source", mSource);
        userBankDetailsMap.put("Request URL", requestUrl);
        userBankDetailsMap.put("Response Code", String.valueOf(responseCode));
        userBankDetailsMap.put("Response", response);
        userBankDetailsMap.put("Number of milliseconds Taken", String.valueOf(mBankDetailsEndTime - mBankDetailsStartTime));
        NewEventManager.tagNewEvent("Bank Details Load", userBankDetailsMap);
    }

    private void tagUserBankDetailsFailed(String requestUrl, int responseCode, String response) {
        HashMap<String, String> userBankDetailsMap = new HashMap<>();
        userBankDetailsMap.put("Event State", "Failure");
        userBankDetailsMap.put("Email Id", NewEventManager.getEmailId());
        userBankDetailsMap.put("Source", mSource);
        userBankDetailsMap.put("Request URL", requestUrl);
        userBankDetailsMap.put("Response Code", String.valueOf(responseCode));
        userBankDetailsMap.put("Response", response);
        userBankDetailsMap.put("Number of milliseconds Taken", String.valueOf(mBankDetailsEndTime - mBankDetailsStartTime));
        NewEventManager.tagNewEvent("Bank Details Load", userBankDetailsMap);
    }

    private void showSnackbar(String message) {
        if (isAdded()) {

            // In the paged flow the snackbar appears only while this fragment is the last page, so
            // it doesn't show over earlier pages.
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                int position = ((ReturnProductsDetailActivity) getActivity()).getCurrentPage();

                if (position == ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1) {
                    snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);

                    // RETRY restarts the whole chain from the saved-details request and dismisses
                    // the snackbar.
                    snackbar.setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUserBankDetails();

                            snackbar.dismiss();
                        }
                    });

                    snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
                    snackbar.getView().setPadding(0, 10, 0, 10);

                    snackbar.show();
                }
            } else {
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUserBankDetails();

                        snackbar.dismiss();
                    }
                });

                snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
                snackbar.getView().setPadding(0, 10, 0, 10);

                snackbar.show();
            }
        }
    }

    private void hideSnackbar() {
        if (isAdded()) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    @Override
    public void getBanks() {
        try {
            String url = "https://api.shop.example/api/v1/banks";

            HashMap<String, String> headerMap = new HashMap<>();

            JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");

            headerMap.put("Token", getString(R.string.token));

            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());

            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());

            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());

            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());

            headerMap.put("Device-ID", NetworkUtil.getDeviceId(mContext));

            headerMap.put("app_source", NetworkUtil.getSource());

            headerMap.put("app_version", NetworkUtil.getAppVersion());

            headerMap.put("Sub-App", EventManager.SUB_APP);

            Logger.d("debuglogging", TAG + " : getBanks() : request url : " + url);

            Logger.d("debuglogging", TAG + " : getBanks() : request headers : " + headerMap.keySet().toString());

            com.synera.android.network.Request request = new com.synera.android.network.Request.RequestBuilder(url, com.synera.android.network.Request.RequestTypeEnum.GET).setHeaders(headerMap).build();

            mBankListAsync = new BankListAsync(this);

            mBankListAsync.execute(request);

            showProgressDialog("Loading Banks List...");

        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBanks() : exception : " + e.toString());

            CrashReportManager.logException(TAG + " : getBanks()\n" + e.toString());

            onBankListFailed(null);
        }
    }

    @Override
    public void onBankListSuccess(com.synera.android.network.Response response) {

        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onBankListSuccess() : response code : " + response.getResponseCode());

            if (response.getBody() != null) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess() : response : " + response.getBody());
            }

            hideProgressDialog();

            try {
                gson = new Gson();

                mBankList = gson.fromJson(response.getBody(), BanksList.class);

                // Only a parsed list with at least one bank counts as success; an empty or missing
                // list goes to the failure handler.
                if (mBankList.getBankDetails() != null && mBankList.getBankDetails().size() > 0) {

                    // "Select Bank" is added as entry 0 only when nothing is loaded yet, so it
                    // never appears twice.
                    if (mBankNamesList.size() == 0) {
                        BankDetail bankDetail = new BankDetail();
                        bankDetail.setBankName("Select Bank");
                        bankDetail.setAccountNoLength(0);
                        bankDetail.setId(0);
                        mBankDetaisList.add(bankDetail);

                        mBankNamesList.add("Select Bank");
                    }

                    // Banks are appended by name, skipping names already present, and each detail
                    // is added next to its name to keep the lists parallel; e.g. after "Load More"
                    // the lists are ["Select Bank", saved bank] and the saved bank is not added
                    // again.
                    for (int i = 0; i < mBankList.getBankDetails().size(); i++) {
                        if (!mBankNamesList.contains(mBankList.getBankDetails().get(i).getBankName())) {
                            mBankDetaisList.add(mBankList.getBankDetails().get(i));
                            mBankNamesList.add(mBankList.getBankDetails().get(i).getBankName());
                        }
                    }

                    Logger.d("debuglogging", TAG + " : onBankListSuccess() : set bank name spinner");

                    setBankNameSpinner();
                } else {
                    onBankListFailed(null);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess() : exception : " + e.toString());

                CrashReportManager.logException(TAG + " : onBankListSuccess()\n" + e.toString());

                onBankListFailed(null);
            }
        }
    }

    @Override
    public void onBankListFailed(com.synera.android.network.Response response) {

        if (isAdded()) {
            // Selection goes back to the first entry, and any pending dropdown reopen is
            // cancelled.
            mBankNamePosition = 0;

            hideProgressDialog();

            mOpenSpinner = false;

            Logger.d("debuglogging", TAG + " : onBankListFailed() : banks list : " + mBankNamesList.toString());

            // Offline always gets a toast; with a network, the first failure is silent and only
            // later ones show "Failed to load banks list".
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            } else if (mShowBankListLoadFailToast) {
                Toast.makeText(mContext, "Failed to load banks list", Toast.LENGTH_LONG).show();
            } else {
                mShowBankListLoadFailToast = true;
            }

            // A single "Select Bank" entry with a saved bank is replaced by the saved bank; in
            // either case "Load More" is appended so the load can be tried again from the spinner.
            if (mBankNamesList.size() == 1) {//only select bank name
                if ((mBankNamesList.get(0).equalsIgnoreCase("select bank")) && (mSavedBankName != null && !mSavedBankName.trim().isEmpty())) {
                    mBankNamesList.clear();
                    mBankDetaisList.clear();

                    BankDetail bankDetail = new BankDetail();
                    bankDetail.setId(0);
                    bankDetail.setBankName(mSavedBankName);
                    bankDetail.setAccountNoLength(mSavedAccountNumber.length());
                    mBankDetaisList.add(bankDetail);

                    mBankNamesList.add(mSavedBankName);

                    mBankNamePosition = 0;
                }

                BankDetail loadMoreBankDetail = new BankDetail();
                loadMoreBankDetail.setId(0);
                loadMoreBankDetail.setBankName("Load More");
                loadMoreBankDetail.setAccountNoLength(0);
                mBankDetaisList.add(loadMoreBankDetail);

                mBankNamesList.add("Load More");

            } else if (mBankNamesList.size() == 0) {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();

                BankDetail bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName("Select Bank");
                bankDetail.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail);

                mBankNamesList.add("Select Bank");

                bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName("Retry");
                bankDetail.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail);

                mBankNamesList.add("Retry");
            } else if (mBankNamesList.size() == 2 && mBankNamesList.get(0).equalsIgnoreCase("select bank") && mBankNamesList.get(1).equals(mSavedBankName)) {

                mBankNamesList.clear();
                mBankDetaisList.clear();

                BankDetail bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName(mSavedBankName);
                bankDetail.setAccountNoLength(mSavedAccountNumber.length());
                mBankDetaisList.add(bankDetail);

                mBankNamesList.add(mSavedBankName);

                bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName("Load More");
                bankDetail.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail);

                mBankNamesList.add("Load More");

                mBankNamePosition = 0;
            }

            Logger.d("debuglogging", TAG + " : onBankListFailed() : set bank names spinner : " + mBankNamesList.toString());

            // The spinner is rebound in every case so it shows whatever the branches above built.
            setBankNameSpinner();

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBankListFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    private void setBankNameSpinner() {
        Logger.d("debuglogging", TAG + " : setBankNameSpinner() : bank names list : " + mBankNamesList.toString());

        Logger.d("debuglogging", TAG + " : setBankNameSpinner() : should load branches : " + mShouldLoadBranches);

        // The adapter wraps the live list, so the spinner is rebound after every change to the
        // list.
        ArrayAdapter<String> banksSpinnerAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mBankNamesList);

        mBankNameSearchableSpinner.setAdapter(banksSpinnerAdapter);

        // Passing false selects without animation; the position must be valid for the list just
        // bound.
        mBankNameSearchableSpinner.setSelection(mBankNamePosition, false);

        if (mOpenSpinner) {
            // After a "Load More" reload, a synthetic ACTION_UP touch reopens the searchable
            // dropdown so the user sees the longer list, and the flag is cleared so this happens
            // once.
            mBankNameSearchableSpinner.onTouch(mView, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
            mOpenSpinner = false;
        }

        // This listener also runs for selections made in code, such as setSelection above, which
        // is why placeholder entries and the mShouldLoadBranches flag are checked here.
        mBankNameSearchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the shared static flag for the searchable dialog, since a selection means
                // the dialog has closed.
                CustomSearchableSpinner.isSearchableSpinnerDialogOpen = false;

                mBankName = mBankNamesList.get(position);

                Logger.d("debuglogging", TAG + " : setBankNameSpinner() : onItemSelected() : bank name : " + mBankName);

                Logger.d("debuglogging", TAG + " : setBankNameSpinner() : onItemSelected() : prev bank name : " + mPrevBankName);

                // The account-number length comes from the details entry at the same position,
                // which relies on the two lists staying parallel.
                mAccountNumberLength = mBankDetaisList.get(position).getAccountNoLength();

                mBankNamePosition = position;

                // Choosing the saved bank while the branch is still the saved one, the placeholder
                // or empty restores all saved values instead of loading branches, and builds
                // [saved branch, "Load More"] if the branch list is empty.
                if (mBankName.equals(mSavedBankName) && (mBranchName.equals(mSavedBranchName) || mBranchName.equalsIgnoreCase("select branch") || mBranchName.isEmpty())) {
                    if (mBranchNamesList == null) {
                        mBranchNamesList = new ArrayList<>();
                    }

                    if (mBranchNamesList.size() == 0) {
                        mBranchNamesList.add(mSavedBranchName);
                        mBranchNamesList.add("Load More");
                        mBranchNamePosition = 0;
                        setBranchNameSpinner();
                    }
                    mIfscCodeEditText.setEnabled(true);
                    mAccountNumberEditText.setEnabled(true);
                    mAccountHolderNameEditText.setEnabled(true);

                    mIfscCodeEditText.setText(mSavedIfscCode);

                    mAccountNumberEditText.setText(mSavedAccountNumber);

                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);

                    mIfscCodeEditText.clearFocus();
                    mAccountNumberEditText.clearFocus();
                    mAccountHolderNameEditText.clearFocus();

                } else if (mShouldLoadBranches) {
                    mBankNamePosition = position;

                    mBranchNamePosition = 0;
                    // The placeholder clears and disables the inputs, since no branch or IFSC can
                    // be looked up without a real bank.
                    if (mBankName.equalsIgnoreCase("select bank")) {
                        mOpenSpinner = false;

                        mAccountNumberLength = 0;
                        mIfscCodeEditText.setText("");
                        mAccountNumberEditText.setText("");
                        mAccountHolderNameEditText.setText("");

                        mIfscCodeEditText.clearFocus();
                        mAccountNumberEditText.clearFocus();
                        mAccountHolderNameEditText.clearFocus();


                        mIfscCodeEditText.setEnabled(false);
                        mAccountNumberEditText.setEnabled(false);
                        mAccountHolderNameEditText.setEnabled(false);

                        getBranches(mBankName);
                    } else if (mBankName.equalsIgnoreCase("load more")) {
                        mBankNamePosition = 1;

                        mOpenSpinner = true;

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        mBankNamesList.remove("Load More");
                        // Index 1 is where "Load More" sits in the two-entry lists built by the
                        // success and failure handlers, keeping the details list aligned with the
                        // names list.
                        mBankDetaisList.remove(1);

                        mBankNamesList.add(0, "Select Bank");

                        BankDetail bankDetail = new BankDetail();
                        bankDetail.setId(0);
                        bankDetail.setBankName("Select Bank");
                        bankDetail.setAccountNoLength(0);
                        mBankDetaisList.add(0, bankDetail);

                        getBanks();
                    } else if (mBankName.equalsIgnoreCase("retry")) {
                        mOpenSpinner = false;

                        mBankNamePosition = 0;
                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);
                        mBankDetaisList.clear();
                        mBankNamesList.clear();
                        getUserBankDetails();
                    } else {
                        mOpenSpinner = false;

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        // A single-entry branch list is extended by a fetch.
                        if (mBranchNamesList.size() == 1) {
                            getBranches(mBankName);
                        } else if (mBranchNamesList.size() == 2 && mBranchNamesList.get(0).equalsIgnoreCase(mSavedBranchName) && mBranchNamesList.get(1).equalsIgnoreCase("load more")) {
                            if (mBankName != null && !mBankName.trim().isEmpty() && !mBankName.equalsIgnoreCase(mSavedBankName)) {
                                mBranchNamesList.clear();
                                getBranches(mBankName);
                            }
                        } else {
                            Logger.d("debuglogging", TAG + " : setBankNameSpinner() : onItemSelected() : branch list cleared");

                            mBranchNamesList.clear();
                            getBranches(mBankName);
                        }

                    }
                } else {
                    // Skip loading branches for this selection and re-enable it shortly after
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (isAdded()) {
                                mShouldLoadBranches = true;
                            }
                        }
                    }, 1000);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void getBranches(String bankName) {
        try {
            String url = "https://api.techm.co.in/api/listbranches/" + bankName.replaceAll(" ", "%20");

            Logger.d("debuglogging", TAG + " : getBranches() : request url : " + url);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();

            mBranchesAsync = new BranchesAsync(this);

            mBranchesAsync.execute(request);

            // The dialog is shown only after execute succeeds; if building the request throws, the
            // catch hides it and goes to the failure handler.
            showProgressDialog("Loading Branches...");

        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBranches() : exception : " + e.toString());

            CrashReportManager.logException(TAG + " : getBranches()\n" + e.toString());

            hideProgressDialog();

            onBranchesFailed(null);
        }
    }

    @Override
    public void onBranchesSuccess(com.synera.android.network.Response response) {

        if (isAdded()) {
            hideProgressDialog();

            try {
                gson = new Gson();
                mBranchesList = gson.fromJson(response.getBody().toString(), BranchesList.class);

                // Only a "Success" status with at least one branch counts as success; anything
                // else is treated as a failure.
                if (mBranchesList.getStatus() != null && mBranchesList.getStatus().equalsIgnoreCase("Success") && mBranchesList.getData() != null && mBranchesList.getData().size() > 0) {

                    // "Select Branch" heads the list only when it starts empty, so an existing
                    // saved branch entry stays first.
                    if (mBranchNamesList.size() <= 0) {
                        mBranchNamesList.add("Select Branch");
                    }

                    for (int i = 0; i < mBranchesList.getData().size(); i++) {
                        // Branch names already in the list, such as the saved branch, are not
                        // added again.
                        if (!mBranchNamesList.contains(mBranchesList.getData().get(i))) {
                            mBranchNamesList.add(mBranchesList.getData().get(i));
                        }
                    }
                    setBranchNameSpinner();

                } else {
                    onBranchesFailed(null);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onBranchesSuccess() : exception : " + e.toString());

                CrashReportManager.logException(TAG + " : onBranchesSuccess()\n" + e.toString());

                Toast.makeText(mContext, "Error Loading Banks List", Toast.LENGTH_SHORT).show();

                onBranchesFailed(null);
            }
        }
    }

    @Override
    public void onBranchesFailed(com.synera.android.network.Response response) {

        if (isAdded()) {
            hideProgressDialog();

            // Any failure drops the chosen branch and its selection, so validation will ask for a
            // branch again.
            mBranchNamePosition = 0;

            mBranchName = "";

            mOpenSpinner = false;

            // A toast explains the failure unless the bank is still the placeholder.
            if (mBankName != null && !mBankName.equalsIgnoreCase("select bank")) {
                if (!Utils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Failed to load branches", Toast.LENGTH_LONG).show();
                }

            }

            if (mBankName != null && !mBankName.trim().equalsIgnoreCase("select bank")) {

                // For a real bank, an empty list becomes ["Select Branch", "Retry"] and a single
                // entry gets "Load More", so the user can retry from the spinner.
                if (mBranchNamesList.size() == 0) {
                    mBranchNamesList.add("Select Branch");
                    mBranchNamesList.add("Retry");
                } else if (mBranchNamesList.size() == 1) {
                    mBranchNamesList.add("Load More");
                }
            } else if (mBranchNamesList.size() == 2 && mBranchNamesList.get(0).equalsIgnoreCase("select branch") && mBranchNamesList.get(1).equalsIgnoreCase(mSavedBranchName)) {
                mBranchNamesList.clear();

                mBranchNamesList.add(mSavedBranchName);
                mBranchNamesList.add("Load More");

                mBranchNamePosition = 0;
            } else {
                Logger.d("debuglogging", TAG + " : onBranchesFailed() : branch list cleared");

                // Otherwise the list is emptied, and setBranchNameSpinner then disables the
                // spinner and all inputs.
                mBranchNamesList.clear();
            }

            setBranchNameSpinner();

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBranchesFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    private void setBranchNameSpinner() {
        ArrayAdapter<String> branchesSpinnerAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mBranchNamesList);

        mBranchNameSearchableSpinner.setAdapter(branchesSpinnerAdapter);

        // An empty branch list disables the spinner and all three inputs, since the IFSC and
        // account cannot be filled without a branch.
        if (mBranchNamesList.size() <= 0) {
            mBranchNameSearchableSpinner.setEnabled(false);

            mIfscCodeEditText.clearFocus();
            mAccountNumberEditText.clearFocus();
            mAccountHolderNameEditText.clearFocus();
            mIfscCodeEditText.setEnabled(false);
            mAccountNumberEditText.setEnabled(false);
            mAccountHolderNameEditText.setEnabled(false);
        } else {
            mBranchNameSearchableSpinner.setEnabled(true);

            mIfscCodeEditText.setEnabled(true);
            mAccountNumberEditText.setEnabled(true);
            mAccountHolderNameEditText.setEnabled(true);

            if (mBranchNamesList.size() > 0) {
                // Restores the remembered branch position; it must be within the list just bound.
                mBranchNameSearchableSpinner.setSelection(mBranchNamePosition);
            }

            if (mOpenSpinner) {
                mBranchNameSearchableSpinner.onTouch(mView, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
                mOpenSpinner = false;
            }

            mBranchNameSearchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CustomSearchableSpinner.isSearchableSpinnerDialogOpen = false;

                    Logger.d("debuglogging", TAG + " : setBranchNameSpinner() : onItemSelected() : branch names list size : " + mBranchNamesList.size());

                    mBranchName = mBranchNamesList.get(position);
                    // Placeholder selections set the position to 0, so a later rebind never
                    // restores a "Load More" or "Retry" selection.
                    if (mBranchName.equalsIgnoreCase("load more") || mBranchName.equalsIgnoreCase("retry")) {
                        mBranchNamePosition = 0;
                    } else {
                        mBranchNamePosition = position;
                    }

                    // In the paged flow, selections that arrive while this fragment is not the
                    // last page update only the name and position, and the field updates below are
                    // skipped.
                    if (getActivity() instanceof ReturnProductsDetailActivity) {

                        if (!(getActivity() instanceof ReturnProductsDetailActivity))
                            return;

                        int currentPosition = ((ReturnProductsDetailActivity) getActivity()).getCurrentPage();

                        if (currentPosition != ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1)
                            return;
                    }

                    // The saved bank with the saved (or no) branch restores all saved values, and
                    // the required account length becomes the saved number's length.
                    if (mBankName.equalsIgnoreCase(mSavedBankName) && (mBranchName.isEmpty() || mBranchName.equalsIgnoreCase(mSavedBranchName))) {
                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        mIfscCodeEditText.setText(mSavedIfscCode);

                        mAccountNumberLength = mSavedAccountNumber.length();
                        mAccountNumberEditText.setText(mSavedAccountNumber);

                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);

                        mAccountHolderNameEditText.requestFocus();

                    } else if (mBranchName.equalsIgnoreCase("select branch")) {
                        mIfscCodeEditText.setText("");
                        mAccountNumberEditText.setText("");
                        mAccountHolderNameEditText.setText("");

                        mIfscCodeEditText.clearFocus();
                        mAccountNumberEditText.clearFocus();
                        mAccountHolderNameEditText.clearFocus();

                        mIfscCodeEditText.setEnabled(false);
                        mAccountNumberEditText.setEnabled(false);
                        mAccountHolderNameEditText.setEnabled(false);
                    } else if (mBranchName.equalsIgnoreCase("load more")) {
                        mOpenSpinner = true;

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        if (mBankName != null && !mBankName.trim().isEmpty() && !mBankName.equalsIgnoreCase("select bank")) {
                            mBranchNamePosition = 1;
                            mBranchNamesList.remove("Load More");
                            mBranchNamesList.add(0, "Select Branch");
                            getBranches(mBankName);
                        } else {
                            Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                        }
                    } else if (mBranchName.equalsIgnoreCase("retry")) {
                        mOpenSpinner = false;

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        if (mBankName != null && !mBankName.trim().isEmpty() && !mBankName.equalsIgnoreCase("select bank")) {
                            Logger.d("debuglogging", TAG + " : setBranchNameSpinner() : onItemSelected() : branch list cleared");

                            mBranchNamePosition = 0;
                            mBranchNamesList.clear();
                            getBranches(mBankName);
                        } else {
                            Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        mOpenSpinner = false;

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        mIfscCodeEditText.setText("");
                        mAccountNumberEditText.setText("");
                        mAccountHolderNameEditText.setText("");

                        // Clearing the IFSC field above has already emptied mIfscCode through its
                        // text watcher before this check; the lookup is skipped only when bank,
                        // branch and that value all match the saved ones.
                        if (!(mBankName.equalsIgnoreCase(mSavedBankName) && mBranchName.equalsIgnoreCase(mSavedBranchName) && mIfscCode.equalsIgnoreCase(mSavedIfscCode))) {
                            if (mBankName != null && !mBankName.trim().isEmpty() && !mBankName.equalsIgnoreCase("select bank")) {
                                getIFSC(mBankName, mBranchName);
                            } else {
                                Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void getIFSC(String bankForIFSC, String branchForIFSC) {
        try {
            showProgressDialog("Getting IFSC Code...");

            String url = "https://api.techm.co.in/api/getbank/" + bankForIFSC.replaceAll(" ", "%20") + "/" + branchForIFSC.replaceAll(" ", "%20");

            Logger.d("debuglogging", TAG + " : getIFSC() : request url : " + url);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();

            mIFSCAsync = new IFSCAsync(this);

            mIFSCAsync.execute(request);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getIFSC() : exception : " + e.toString());

            CrashReportManager.logException(TAG + " : getIFSC()\n" + e.toString());

            onGetIFSCFailed(null);
        }
    }

    @Override
    public void onGetIFSCSuccess(com.synera.android.network.Response response) {

        if (isAdded()) {
            hideProgressDialog();

            gson = new Gson();

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            try {
                mFetchedIFSCfromBranch = gson.fromJson(response.getBody().toString(), fetchIFSCfromBranch.class);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : exception : " + e.toString());
                mFetchedIFSCfromBranch = null;
            }

            // Only a "Success" status with a non-null IFSC is used; a parse error, a missing field
            // or any other status goes to the failure handler.
            if (mFetchedIFSCfromBranch != null && mFetchedIFSCfromBranch.getStatus() != null && mFetchedIFSCfromBranch.getStatus().equalsIgnoreCase("Success") && mFetchedIFSCfromBranch.getData() != null && mFetchedIFSCfromBranch.getData().getIFSC() != null) {

                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : ifsc code : " + mFetchedIFSCfromBranch.getData().getIFSC());

                // setText fires the text watcher, which stores the code upper-cased in mIfscCode.
                mIfscCodeEditText.setText(mFetchedIFSCfromBranch.getData().getIFSC());

                // Focus moves to the next empty input: the account number if it is blank,
                // otherwise the holder's name.
                if (mAccountNumber.toString().isEmpty()) {
                    mAccountNumberEditText.requestFocus();
                } else {
                    mAccountHolderNameEditText.requestFocus();
                }
            } else {
                onGetIFSCFailed(null);
            }
        }
    }

    @Override
    public void onGetIFSCFailed(com.synera.android.network.Response response) {

        if (isAdded()) {
            hideProgressDialog();

            // On failure the IFSC is cleared and its field focused, leaving the user to type the
            // code in by hand.
            mIfscCode = "";

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCFailed() : response code : " + response.getResponseCode());

                // Code 0 is treated as no connection; other codes get no toast.
                if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }

            mIfscCodeEditText.setText("");

            mIfscCodeEditText.requestFocus();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which leaves its message in
     * mErrorMessage and usually focuses the field at fault.
     */
    private boolean isValid() {
        boolean isValid = false;

        if (getActivity() instanceof ReturnProductsDetailActivity && (mRefundType == null || mRefundType.trim().isEmpty())) {
            mErrorMessage = "Please Select Refund Method";
        } else if (getActivity() instanceof BankFormActivity || (getActivity() instanceof ReturnProductsDetailActivity && mRequireBankInfo && mRefundType.equalsIgnoreCase("refund"))) {
            if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                mErrorMessage = "Bank name is mandatory";
            } else if (mBranchName == null || mBranchName.trim().isEmpty() || mBranchName.equalsIgnoreCase("select branch")) {
                mErrorMessage = "Branch name is mandatory";
            } else if (mIfscCode == null || mIfscCode.trim().isEmpty()) {
                mErrorMessage = "IFSC code is mandatory";

                mIfscCodeEditText.requestFocus();
            } else if (!validIfsc(mIfscCode)) {
                // Do nothing
            } else if (mAccountNumberEditText.getText() == null || mAccountNumberEditText.getText().toString() == null || mAccountNumberEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Account number is mandatory";

                mAccountNumberEditText.requestFocus();
            } else if (mAccountHolderNameEditText.getText() == null || mAccountHolderNameEditText.getText().toString() == null || mAccountHolderNameEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Account holder's name is mandatory";

                mAccountHolderNameEditText.requestFocus();
            } else if (!validAccountNumber(mAccountNumberEditText.getText().toString().trim())) {
                // Do Nothing
            } else {
                mErrorMessage = "";

                isValid = true;
            }
        } else {
            mErrorMessage = "";

            isValid = true;
        }

        return isValid;
    }

    private boolean validIfsc(String ifscCode) {
        boolean isValidIfsc = false;

        // The IFSC must be exactly 11 characters long.
        if (ifscCode.length() >= 11 && ifscCode.length() <= 11) {

            // Only letters and digits are allowed; the regex alone would accept an empty string,
            // but the length has already been checked.
            if (StringUtils.regexValidation(mIfscCode, "^[a-zA-Z0-9]*$")) {
                // The first four characters must be letters, e.g. "ABCD0123456" passes while
                // "AB1D0123456" fails at its third character.
                for (int i = 0; i < 4; i++) {
                    Character character = mIfscCode.charAt(i);

                    if (!Character.isLetter(character)) {
                        mErrorMessage = "First 4 character of IFSC code should be alphabets";

                        mIfscCodeEditText.requestFocus();

                        return isValidIfsc;
                    }
                }
                isValidIfsc = true;
            } else {
                mErrorMessage = "IFSC code can have only alphabets and numbers";

                mIfscCodeEditText.requestFocus();
            }
        } else {
            mErrorMessage = "IFSC code must be 11 digits";

            mIfscCodeEditText.requestFocus();
        }

        return isValidIfsc;
    }

    private boolean validAccountNumber(String accountNumber) {
        boolean isValid = true;

        // A length of 0 means the selected bank has no fixed account-number length, so any length
        // is accepted.
        if (mAccountNumberLength != 0) { // No length check when the selected bank has no fixed length
            if (mBankDetaisList != null && mBankDetaisList.size() > 0) {
                // The required length is read again from the first details entry whose name
                // matches the selected bank, ignoring case.
                for (BankDetail detail : mBankDetaisList) {
                    if (detail.getBankName().equalsIgnoreCase(mBankName)) {
                        mAccountNumberLength = detail.getAccountNoLength();
                        break;
                    }
                }
            }

            // e.g. with a required length of 11, "1234567890" fails with "Account Number must be
            // 11 Digits".
            if (accountNumber.length() != mAccountNumberLength) {
                mErrorMessage = "Account Number must be " + mAccountNumberLength + " Digits";

                mAccountNumberEditText.requestFocus();

                isValid = false;
            }
        }
        return isValid;
    }

    private boolean shouldVerifyBankDetails() {
        boolean shouldVerify = false;

        // Verification applies to any host other than the new-return activity, or to a bank refund
        // on it; otherwise nothing needs saving first.
        if (!(getActivity() instanceof ReturnProductsDetailActivity) || (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund"))) {

            // Exact, case-sensitive comparisons with the saved values: any difference means the
            // details must be saved before the return is sent.
            if (!mBankName.equals(mSavedBankName)) {
                shouldVerify = true;
            } else if (!mBranchName.equals(mSavedBranchName)) {
                shouldVerify = true;
            } else if (!mIfscCode.equals(mSavedIfscCode)) {
                shouldVerify = true;
            } else if (!mAccountHolderNameEditText.getText().toString().trim().equals(mSavedAccountHolderName)) {
                shouldVerify = true;
            } else if (!mAccountNumber.equals(mSavedAccountNumber)) {
                shouldVerify = true;
            }
        }

        return shouldVerify;
    }

    @Override
    public void verifyBankDetails() {
        try {
            String url = "https://api.shop.example/api/v1/user/bank_detail";

            JSONObject bank_details = new JSONObject();

            bank_details.put("bank_name", mBankName);

            bank_details.put("branch", mBranchName);

            // The current field values are copied into the members here; a 200 response then
            // promotes exactly these values to the saved ones.
            mIfscCode = mIfscCodeEditText.getText().toString().trim();
            bank_details.put("ifsc_code", mIfscCode);

            mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
            bank_details.put("account_holder_name", mAccountHolderName);

            mAccountNumber = mAccountNumberEditText.getText().toString().trim();
            bank_details.put("account_number", mAccountNumber);

            // The body nests the five fields under "bank_details".
            JSONObject bankDetails = new JSONObject();

            bankDetails.put("bank_details", bank_details);

            HashMap<String, String> headerMap = new HashMap<>();

            JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");

            headerMap.put("Token", getString(R.string.token));

            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());

            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());

            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());

            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());

            headerMap.put("Device-ID", NetworkUtil.getDeviceId(mContext));

            headerMap.put("app_source", NetworkUtil.getSource());

            headerMap.put("app_version", NetworkUtil.getAppVersion());

            headerMap.put("Sub-App", EventManager.SUB_APP);

            com.synera.android.network.Request request;

            // PUT updates details the server already holds; POST creates them when none were
            // found.
            if (mIsUserBankDetailPresent) {
                Logger.d("debuglogging", TAG + " : verifyBankDetails() : request type : PUT");

                request = new com.synera.android.network.Request.RequestBuilder(url, com.synera.android.network.Request.RequestTypeEnum.PUT).setHeaders(headerMap).setBodyJson(bankDetails).build();
            } else {
                Logger.d("debuglogging", TAG + " : verifyBankDetails() : request type : POST");
                request = new com.synera.android.network.Request.RequestBuilder(url, com.synera.android.network.Request.RequestTypeEnum.POST).setHeaders(headerMap).setBodyJson(bankDetails).build();
            }

            mBankDetailsVerificationAsync = new BankDetailsVerificationAsync(this);

            mBankDetailsVerificationAsync.execute(request);

            showProgressDialog("Verifying Bank Details...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : verifyBankDetails() : exception : " + e.toString());

            CrashReportManager.logException(TAG + " : verifyBankDetails()\n" + e.toString());
        }
    }

    @Override
    public void onBankDetailsVerified(com.synera.android.network.Response response) {

        if (isAdded()) {
            hideProgressDialog();

            if (response != null) {
                int statusCode = response.getResponseCode();

                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response code : " + response.getResponseCode() + ", response : " + response.getBody());

                // On 200 the submitted values become the saved ones before startReturn, because
                // the return payload is built from the saved values.
                if (statusCode == 200) {
                    mSavedBankName = mBankName;
                    mSavedBranchName = mBranchName;
                    mSavedIfscCode = mIfscCode;
                    mSavedAccountHolderName = mAccountHolderName;
                    mSavedAccountNumber = mAccountNumber;

                    startReturn();
                } else if (statusCode == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else if (statusCode == 204) {
                    mIsUserBankDetailPresent = false;

                    verifyBankDetails();
                } else if (statusCode == 401) {
                    Toast.makeText(mContext, "Invalid Token", Toast.LENGTH_LONG).show();
                } else if (statusCode == 400) {
                    Toast.makeText(mContext, "Order not Found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 422) {
                    // A 422 shows the server's own error text when the body parses into an error
                    // with a non-empty message, and otherwise a generic "Invalid bank details".
                    String message;

                    if (response.getBody() != null && !response.getBody().trim().isEmpty()) {
                        try {
                            gson = new Gson();

                            com.synera.android.models.errors.Error errorObject = gson.fromJson(response.getBody(), com.synera.android.models.errors.Error.class);

                            if (errorObject != null && errorObject.getError() != null && !errorObject.getError().trim().isEmpty()) {
                                message = errorObject.getError();
                            } else {
                                message = "Invalid bank details";
                            }
                        } catch (Exception e) {
                            message = "Invalid bank details";

                            e.printStackTrace();

                            CrashReportManager.logException(TAG + " : onBankDetailsVerified() : response code : 422\n" + e.toString());
                        }
                    } else {
                        message = "Invalid bank details";
                    }

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(mContext, "Internal server error, please try again later", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Some error occurred, please try again later", Toast.LENGTH_LONG).show();
                }
            } else {
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response : null");
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the payload for the host's mode and sends it; the dialog stays up until the Volley
     * listeners hide it.
     */
    private void startReturn() {
        try {
            showProgressDialog("Please wait, Creating Return...");

            if (getActivity() instanceof ReturnProductsDetailActivity) {
                createProductsReturnObject();
            } else {
                createBankDetailsReturnObject();
            }

            Logger.d("debuglogging", TAG + " : startReturn() : return object : " + mReturnObject.toString());

            int requestMethod;

            // A new return is created with POST; an existing return's bank details are updated
            // with PUT.
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                requestMethod = com.android.volley.Request.Method.POST;
            } else {
                requestMethod = com.android.volley.Request.Method.PUT;
            }

            submitReturn(requestMethod);

        } catch (JSONException je) {
            CrashReportManager.logException(TAG + " : startReturn()\n" + je.toString());

            Logger.d("debuglogging", TAG + " : startReturn() : json exception : " + je.toString());

            hideProgressDialog();
        }
    }

    private void createProductsReturnObject() throws JSONException {
        // The image count is reset before the payload is built so it counts only this request's
        // images.
        mNumberOfImages = 0;

        mSelectedReturnableProducts = ((ReturnProductsDetailActivity) getActivity()).getSelectedReturnableProductsList();

        mReturnObject = new JSONObject();

        String returnComment = "";

        // The selected items are grouped by designer id; a HashSet keeps each id once but gives no
        // set order.
        Set<String> designerIdsSet = new HashSet<>();
        for (LineItem lineItem : mSelectedReturnableProducts) {
            designerIdsSet.add(lineItem.getDesignerId());

            // The last item with a non-empty comment wins, and its comment becomes the return's
            // notes.
            if (lineItem.getReturnComment() != null && !lineItem.getReturnComment().trim().isEmpty()) {
                returnComment = lineItem.getReturnComment();
            }
        }

        Logger.d("debuglogging", TAG + " : startReturn() : designer ids : " + designerIdsSet.toString());

        JSONObject return_object = new JSONObject();
        return_object.put("notes", returnComment);
        // The return-level reason is the first item's reason, so the list must not be empty.
        return_object.put("reason", mSelectedReturnableProducts.get(0).getReturnReason());
        return_object.put("order_id", mOrderId);

        // For a bank refund the saved, server-verified bank values go into the return, never the
        // values on screen.
        if (mRefundType.trim().equalsIgnoreCase("refund")) {
            return_object.put("bank_name", mSavedBankName);

            return_object.put("branch", mSavedBranchName);

            return_object.put("ifsc_code", mSavedIfscCode);

            return_object.put("account_holder_name", mSavedAccountHolderName);
            return_object.put("account_number", mSavedAccountNumber);
        }

        int designerIndex = 0;

        JSONArray return_designer_orders_attributes = new JSONArray();

        // One entry per designer lists that designer's line-item ids, e.g. items A and C from
        // designer 5 and B from designer 7 give two entries, 5 with [A, C] and 7 with [B].
        for (String designerId : designerIdsSet) {
            JSONObject return_designer_orders_attribute = new JSONObject();

            return_designer_orders_attribute.put("designer_id", designerId);

            int lineItemIndex = 0;

            JSONArray line_item_ids = new JSONArray();

            for (LineItem lineItem : mSelectedReturnableProducts) {
                if (designerId.equals(lineItem.getDesignerId())) {
                    line_item_ids.put(lineItemIndex, lineItem.getLineItemId());

                    lineItemIndex++;
                }
            }

            return_designer_orders_attribute.put("line_item_ids", line_item_ids);

            return_designer_orders_attributes.put(designerIndex, return_designer_orders_attribute);

            designerIndex++;
        }

        return_object.put("return_designer_orders_attributes", return_designer_orders_attributes);

        JSONObject return_designer_order = new JSONObject();

        int rdoIndex = 0;

        JSONArray rdo_attributes = new JSONArray();

        // The second loop walks the same unchanged set, so designers appear in the same order in
        // both arrays; each item here also carries its design id, quantity, reason and optional
        // image.
        for (String designerId : designerIdsSet) {
            JSONObject rdo_attribute = new JSONObject();

            rdo_attribute.put("designer_id", designerId);

            int lineItemIndex = 0;

            JSONArray line_item_attributes = new JSONArray();

            for (LineItem lineItem : mSelectedReturnableProducts) {
                if (designerId.equals(lineItem.getDesignerId())) {
                    JSONObject line_item_attribute = new JSONObject();

                    line_item_attribute.put("id", lineItem.getLineItemId());

                    line_item_attribute.put("design_id", lineItem.getDesignId());

                    line_item_attribute.put("return_quantity", lineItem.getReturnQuantity());

                    line_item_attribute.put("return_reason", lineItem.getReturnReason());

                    // An image is attached only if it has both non-empty content and a non-empty
                    // filename, and each attached image adds one to the count that sets the
                    // timeout.
                    if (lineItem.getReturnImage() != null && lineItem.getReturnImage().getContent() != null && !lineItem.getReturnImage().getContent().isEmpty() && !lineItem.getReturnImage().getFilename().isEmpty()) {
                        JSONObject return_image = new JSONObject();

                        Logger.d("debuglogging", TAG + " : startReturn() : filename : " + lineItem.getReturnImage().getFilename());

                        return_image.put("filename", lineItem.getReturnImage().getFilename());
                        return_image.put("content", lineItem.getReturnImage().getContent());
                        return_image.put("content_type", lineItem.getReturnImage().getContent_type());

                        line_item_attribute.put("return_image", return_image);

                        mNumberOfImages++;
                    }

                    line_item_attributes.put(lineItemIndex, line_item_attribute);

                    lineItemIndex++;
                }
            }

            rdo_attribute.put("line_items_attributes", line_item_attributes);

            rdo_attributes.put(rdoIndex, rdo_attribute);

            rdoIndex++;
        }

        // The chosen refund type label is sent as the return type.
        return_designer_order.put("return_type", mRefundType);

        return_designer_order.put("rdo_attributes", rdo_attributes);

        // The request body has two top-level keys, "return" and "return_designer_order".
        mReturnObject.put("return", return_object);
        mReturnObject.put("return_designer_order", return_designer_order);
    }

    /**
     * For an existing return only the saved bank values are sent, under "return".
     */
    private void createBankDetailsReturnObject() throws JSONException {
        mReturnObject = new JSONObject();

        JSONObject return_object = new JSONObject();

        return_object.put("bank_name", mSavedBankName);

        return_object.put("branch", mSavedBranchName);

        return_object.put("ifsc_code", mSavedIfscCode);

        return_object.put("account_holder_name", mSavedAccountHolderName);

        return_object.put("account_number", mSavedAccountNumber);

        mReturnObject.put("return", return_object);
    }

    private void submitReturn(int requestMethod) {
        final String url;

        // A new return posts to the returns collection; an update targets the return whose id came
        // from the arguments.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            url = NetworkUtil.getRequestUrl("user/returns");
        } else {
            url = NetworkUtil.getRequestUrl("user/returns/" + mReturnId);
        }

        mReturnStartTime = System.currentTimeMillis();

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        JsonObjectRequest request = new JsonObjectRequest(requestMethod, url, mReturnObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("debuglogging", TAG + " : startReturn() : response : " + response.toString());

                        hideProgressDialog();

                        onReturnSuccess(url, response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();

                        onReturnFailed(url, error);
                    }
                }) {
            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, reading the preferences again
                // at that point.
                Map<String, String> params = new HashMap<String, String>();

                params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());

                // A staging-test preference switches to the staging token resource.
                if (sharedPreferencesManager.getStagingApkTest()) {
                    params.put("Token", getString(R.string.staging_token));
                } else {
                    params.put("Token", getString(R.string.token));
                }

                // If the login headers cannot be read, the error is logged and the request still
                // goes out with only the headers set so far.
                try {
                    JSONObject head = new JSONObject(new SharedPreferencesManager(getActivity()).getLoginResponse()).getJSONObject("mHeaders");

                    params.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());

                    params.put("Client", head.getJSONArray("Client").get(0).toString());

                    params.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());

                    params.put("Uid", head.getJSONArray("Uid").get(0).toString());

                    params.put("app_source", NetworkUtil.getSource());

                    params.put("app_version", NetworkUtil.getAppVersion());

                    params.put("Sub-App", EventManager.SUB_APP);

                } catch (Exception e) {
                    CrashReportManager.logException(TAG + " : submitReturn()\n" + e.toString());
                }

                Logger.d("debuglogging", TAG + " : startReturn() : request headers : " + params.keySet());

                return params;
            }
        };

        // At least one image's worth of time is allowed, so a return with no images still gets a
        // nonzero timeout.
        if (mNumberOfImages <= 0) {
            mNumberOfImages = 1;
        }

        // Timeout is 15000 ms per image with no retries, e.g. 3 images give 45000 ms; resending is
        // avoided so a slow upload is not submitted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(mNumberOfImages * 15000, 0, 1.0f));

        Logger.d("debuglogging", TAG + " : startReturn() : request url : " + url);

        Logger.d("debuglogging", TAG + " : startReturn() : request body : " + mReturnObject.toString());

        requestQueue.add(request);
    }

    private void onReturnSuccess(String requestUrl, JSONObject response) {
        Logger.d("debuglogging", TAG + " : onReturnSuccess()");

        mReturnEndTime = System.currentTimeMillis();

        // The end time is recorded before the isAdded check; a detached fragment does nothing
        // further.
        if (isAdded()) {
            gson = new Gson();

            // Success is tagged with 200, since Volley calls this listener only on success.
            tagReturnSuccess(requestUrl, 200, response.toString());

            if (getActivity() instanceof ReturnProductsDetailActivity) {

                goToReturnSuccess(response);
            } else {
                goToPendingReturns();
            }
        }
    }

    private void onReturnFailed(String requestUrl, VolleyError error) {

        if (isAdded()) {
            mReturnEndTime = System.currentTimeMillis();

            int statusCode = 0;

            if (error != null) {
                // The status comes from the network response; with none, such as a timeout or no
                // connection, it stays 0 and is shown as "No Internet Connection".
                try {
                    if (error.networkResponse != null)
                        statusCode = error.networkResponse.statusCode;
                } catch (Exception e) {
                    statusCode = 0;

                    e.printStackTrace();

                    CrashReportManager.logException(TAG + " : onReturnFailed() : Status code null from Volley\n" + e.toString());
                }
            }

            Logger.d("debuglogging", TAG + " : onReturnFailed() : response code : " + statusCode);

            String message;

            if (statusCode == 0) {
                message = "No Internet Connection";
            } else if (statusCode == 401) {
                message = "Token Invalid";
            } else if (statusCode == 400) {
                message = "Order not Found";
            } else if (statusCode == 422) {
                // A 422 shows the server's error text when the body decodes as UTF-8 and parses
                // into an error with a non-empty message; otherwise a generic message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        gson = new Gson();
                        com.synera.android.models.errors.Error errorObject = gson.fromJson(responseBody, com.synera.android.models.errors.Error.class);

                        if (errorObject != null && errorObject.getError() != null && !errorObject.getError().trim().isEmpty()) {
                            message = errorObject.getError();
                        } else {
                            message = "Some error occurred, please try again later";
                        }
                    } catch (UnsupportedEncodingException e) {
                        message = "Some error occurred, please try again later";

                        e.printStackTrace();

                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    } catch (Exception e) {
                        message = "Some error occurred, please try again later";

                        e.printStackTrace();

                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    }
                } else {
                    message = "Some error occurred, please try again later";
                }
            } else if (statusCode == 500) {
                // A 500 uses the app's internal-server-error string with a try-again suffix.
                message = getActivity().getResources().getString(R.string.internal_server_error) + ", please try again later";
            } else {
                message = "Some error occurred, please try again later";
            }

            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

            // The message shown to the user is also what the failure event reports as its
            // response.
            tagReturnFailed(requestUrl, statusCode, message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends a "Return Products" analytics event with the refund type, both ids (one of them is
     * empty, depending on the mode) and the elapsed milliseconds.
     */
    private void tagReturnSuccess(String requestUrl, int statusCode, String message) {
        HashMap<String, String> returnMap = new HashMap<>();
        returnMap.put("Event State", "Success");
        returnMap.put("Email Id", NewEventManager.getEmailId());
        returnMap.put("Source", mSource);
        returnMap.put("Request URL", requestUrl);
        returnMap.put("Response Code", String.valueOf(statusCode));
        returnMap.put("Response", message);
        returnMap.put("Refund Type", mRefundType);
        returnMap.put("Return Id", mReturnId);
        returnMap.put("Order ID", mOrderId);
        returnMap.put("Number of milliseconds Taken", String.valueOf(mReturnEndTime - mReturnStartTime));
        NewEventManager.tagNewEvent("Return Products", returnMap);
    }

    private void tagReturnFailed(String requestUrl, int statusCode, String message) {
        HashMap<String, String> returnMap = new HashMap<>();
        returnMap.put("Event State", "Failure");
        returnMap.put("Email Id", NewEventManager.getEmailId());
        returnMap.put("Source", mSource);
        returnMap.put("Request URL", requestUrl);
        returnMap.put("Response Code", String.valueOf(statusCode));
        returnMap.put("Response", message);
        returnMap.put("Refund Type", mRefundType);
        returnMap.put("Return Id", mReturnId);
        returnMap.put("Order ID", mOrderId);
        returnMap.put("Number of milliseconds Taken", String.valueOf(mReturnEndTime - mReturnStartTime));
        NewEventManager.tagNewEvent("Return Products", returnMap);
    }

    private void goToReturnSuccess(JSONObject response) {
        Intent intent = new Intent(getActivity(), ReturnSuccessActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses an existing success screen in the back stack instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (response != null) {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : " + response.toString());

            try {
                gson = new Gson();

                // The response is parsed into ReturnSuccess for the next screen; if parsing fails,
                // the screen is still opened without the extra.
                mReturnSuccess = gson.fromJson(response.toString(), ReturnSuccess.class);

                intent.putExtra("Return Success", mReturnSuccess);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onReturnSuccess() : exception : " + e.toString());

                CrashReportManager.logException(TAG + " : goToReturnSuccess() : unable to read volley response\n" + e.toString());
            }

        } else {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : null");
        }

        getActivity().startActivity(intent);

        // The host activity is closed so Back doesn't return to a finished form.
        getActivity().finish();
    }

    private void goToPendingReturns() {
        Intent intent = new Intent(getActivity(), OrdersActivity.class);

        // The "target" extra tells OrdersActivity to open on pending returns.
        intent.putExtra("target", "pending_returns");

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        getActivity().startActivity(intent);

        getActivity().finish();
    }

}
