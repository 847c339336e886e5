/*
 * Collects a refund method and, when one is needed, a bank account for a product return, then
 * sends the return to the server. Under ReturnProductsDetailActivity it shows refund-type radio
 * buttons with Prev/Next buttons and creates a new return with POST. Under any other host it shows
 * only the bank form with a Submit button and updates an existing return with PUT. Saved details
 * load first; if there are none, the bank list loads, picking a bank loads its branches, and
 * picking a branch loads the IFSC code. Fields named mSaved* hold the server copy and the plain
 * fields hold the form's copy; details that differ are verified before submitting.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.synera.android.Utils.Utils;
import com.synera.android.adapters.CustomAutoCompleteAdapter;
import com.synera.android.async.BankDetailsVerificationAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.Errors;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the five loader interfaces so that each async task built here can be handed this
 * fragment as its listener. The success and failure methods below are the matching callbacks, and
 * each one returns early unless the fragment is still added.
 */
public class RefundTypeSelectionFragment extends Fragment implements UserBankListAsync.UserBankDetailsLoader, BankListAsync.BankListLoader, BranchesAsync.BranchesLoader, IFSCAsync.IFSCLoader, BankDetailsVerificationAsync.BankDetailsVerifier {
    private final String TAG = RefundTypeSelectionFragment.class.getSimpleName();
    private Context mContext;
    private View mView;
    private String[] mRefundTypes;
    private Snackbar mSnackbar;
    private LinearLayout mRefundTypesLayout;
    private RadioGroup mRefundTypeRadioGroup;
    private LinearLayout mBankDetailsLayout;
    private ScrollView mBankDetailsScrollView;
    private AutoCompleteTextView mBankNameAutoCompleteTextView;
    private RelativeLayout mBankNameSpinnerLayout;
    private AutoCompleteTextView mBranchNameAutoCompleteTextView;
    private RelativeLayout mBranchNameSpinnerLayout;
    private TextInputLayout mIfscCodeTextInputLayout;
    private EditText mIfscCodeEditText;
    private TextInputLayout mAccountNumberTextInputLayout;
    private Gson gson;
    private EditText mAccountNumberEditText;
    private boolean mIsAccountNumberEditTextFocus = false;
    private boolean mIsIfscCodeEditTextFocus = false;
    private EditText mAccountHolderNameEditText;
    private BanksList mBankList;
    private ArrayList<String> mBankNamesList;
    private ArrayList<BankDetail> mBankDetaisList;
    private fetchIFSCfromBranch mFetchedIFSCfromBranch;
    private BranchesList mBranchesList;
    private ArrayList<String> mBranchNamesList;
    private LinearLayout mPrevNextLayout;
    private RippleView mPrevRippleView;
    private RippleView mNextRippleView;
    private LinearLayout mSubmitLayout;
    private RippleView mSubmitRippleView;
    private View mProgressIndicatorView;
    /**
     * The working values of the form. The TextWatchers keep them up to date, isValid and
     * verifyBankDetails read them again from the views, and saveBankDetails copies them to the
     * paged host.
     */
    private String mBankName = "";
    private String mPrevBankName = "";
    private String mBranchName = "";
    /**
     * Index of the chosen branch in mBranchNamesList, set from the full list on item click. The
     * branch watcher compares it with indexOf to tell whether the typed text still matches the
     * selection.
     */
    private int mBranchNamePosition = 0;
    private String mAccountHolderName = "";
    private String mAccountNumber = "";
    private String mIfscCode = "";
    private boolean mRequireBankInfo;
    /**
     * Server-side copy of the bank details, filled from the saved-details response and refreshed
     * after a 200 from verification. shouldVerifyBankDetails compares the working fields with
     * these, and both return bodies are built only from these, never from the working fields.
     */
    private String mSavedBankName = "";
    private String mSavedBranchName = "";
    private String mSavedIfscCode = "";
    private String mSavedAccountHolderName = "";
    private String mSavedAccountNumber = "";
    private String mRefundType = "";
    private String mOrderId = "";
    private String mReturnId = "";
    private JSONObject mReturnObject;
    private ArrayList<LineItem> mSelectedReturnableProducts;
    private ReturnSuccess mReturnSuccess;
    private String mErrorMessage = "";
    /**
     * Expected digit count for the account number. Zero means no length is known, so the input
     * filter falls back to 100 characters and validAccountNumber skips its length check.
     */
    private int mAccountNumberLength = 0;
    private ProgressDialog mProgressDialog;
    private UserBankDetails mUserBankDetails;
    /**
     * Becomes true once the saved-details request gets an answer: success, or 204 meaning nothing
     * is saved. While it stays false, onResume and setUserVisibleHint keep showing the retry
     * snackbar, and the refund radio does not request again.
     */
    private boolean mIsUserBankDetailFetched = false;
    /**
     * True only after saved details were found. verifyBankDetails then updates them with PUT
     * instead of creating them with POST.
     */
    private boolean mIsUserBankDetailPresent = false;
    private boolean mShouldLoadBranches = true;
    private boolean mShouldLoadIfscCode = true;
    private boolean mShouldDisableAccountNumberMaxCounter = true;
    private boolean mShouldVerifyBankDetails = true;
    private BankDetailsVerificationAsync mBankDetailsVerificationAsync;
    private SharedPreferencesManager mSharedPreferencesManager;
    private BankListAsync mBankListAsync;
    private boolean mShowBankListLoadFailToast = false;
    private UserBankListAsync mUserBankListAsync;
    private BranchesAsync mBranchesAsync;
    private IFSCAsync mIFSCAsync;
    /**
     * Index into both mBankNamesList and mBankDetaisList. The two lists stay parallel because
     * onBankListSuccess appends to both together, so the same index gives a name and its
     * BankDetail, for example its account-number length.
     */
    private int mBankNamePosition = 0;
    /**
     * Spacer at the bottom of the scroll view. It is shown only while the keyboard is open over
     * the account or IFSC field, so the scroll view has enough content to lift that field above
     * the keyboard.
     */
    private View mKeyboardHackFooterView;
    private boolean mOpenSpinner = false;


    @Override
    public void onAttach(Context context) {
        // The context is stored before anything else runs because onCreate builds the
        // SharedPreferencesManager from it, and the dialogs, toasts and request headers use it
        // later.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG+" : onCreate()");
        super.onCreate(savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refund_type_selection, container, false);
        mView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the paged host passes refund types and an order ID. Other hosts pass the ID of an
        // existing return, which submitReturnProducts appends to the returns URL for its PUT.
        if(getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypes = getArguments().getStringArray("Refund Types");
            mOrderId = getArguments().getString("Order ID");
        } else {
            mReturnId = getArguments().getString("Return Id");
        }

        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");

        // The lists must exist before initViews because the watchers and adapters read them at
        // once. getSavedBankDetails may then replace them with the host's lists.
        mBankNamesList = new ArrayList<>();
        mBankDetaisList = new ArrayList<>();
        mBranchNamesList = new ArrayList<>();

        initViews();
    }

    @Override
    public void onResume() {
        // mBankDetailsLayout is assigned in initRefundTypes, so this check depends on initViews
        // having run in onViewCreated. If the saved details never arrived while the bank form is
        // visible, the retry snackbar shows again each time the fragment resumes.
        if(!mIsUserBankDetailFetched && mBankDetailsLayout.getVisibility() == View.VISIBLE) {
            if(!Utils.isNetworkAvailable(mContext)) {
                showSnackbar("No Internet");
            } else {
                showSnackbar("Failed to fetch data");
            }
        } else {
            hideSnackbar();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the paged host gets the snackbar toggled as its pages swipe in and out of view.
        // super is called only inside this branch, so under other hosts the framework never
        // records the hint.
        if(getActivity() instanceof ReturnProductsDetailActivity) {
            if(isVisibleToUser) {
                if(!mIsUserBankDetailFetched && mBankDetailsLayout.getVisibility() == View.VISIBLE) {
                    showSnackbar("No Internet");
                } else {
                    hideSnackbar();
                }
            } else {
                hideSnackbar();
            }
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initViews() {
        // Order matters. The progress dialog must exist before initRefundTypes, which may call
        // getUserBankDetails and show it. initBottomLayout assigns the scroll view that the radio
        // listener scrolls when check(0) fires. getSavedBankDetails fills the fields that
        // initBankDetails then writes into the views.
        setupUI(mView);
        initProgressDialog();
        initBottomLayout();
        getSavedBankDetails();
        initRefundTypes();
        initBankDetails();
    }

    private void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            // The listener returns false, so the touch still reaches the view's own handling after
            // the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Radio button IDs are set to array indices 0..n-1, so the checked ID indexes straight into
     * mRefundTypes. For example, types {"Refund", "Wallet"} give IDs 0 and 1, and checking ID 1
     * sets mRefundType to "Wallet".
     */
    private void initRefundTypes() {
        mRefundTypesLayout = (LinearLayout) mView.findViewById(R.id.refund_types_layout);

        if(getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypesLayout.setVisibility(View.VISIBLE);
            mRefundTypeRadioGroup = (RadioGroup) mView.findViewById(R.id.refundTypeRadioGroup);
            RadioGroup.LayoutParams rb_params =
                    new RadioGroup.LayoutParams(getActivity().getBaseContext(), null);
            rb_params.setMargins(0, 0, 0, 50);
            mBankDetailsLayout = (LinearLayout) mView.findViewById(R.id.bankDetailsLayout);

            int i = 0;
            for(String refundType: mRefundTypes) {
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
                    Logger.d("debuglogging", TAG+" : initRefundTypes() : onCheckedChanged() : checkedId : "+checkedId);
                    mRefundType = mRefundTypes[checkedId];
                    // Bank details are asked for only when the host says they are required and the
                    // chosen type is "refund", matched ignoring case. Any other type hides the
                    // bank form, and isValid and shouldVerifyBankDetails then skip the bank
                    // fields.
                    if(mRequireBankInfo && mRefundType.equalsIgnoreCase("refund")) {
                        mBankDetailsLayout.setVisibility(View.VISIBLE);
                        // 1000 dp is converted to pixels and used as a large scroll distance,
                        // enough to bring the newly shown bank form toward the bottom of the
                        // scroll view.
                        int pixel = DensityUtils.getPxFromDp(1000);
                        mBankDetailsScrollView.smoothScrollBy(0, pixel);

                        if(!mIsUserBankDetailFetched) {
                            getUserBankDetails();
                        }
                    } else {
                        mBankDetailsLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Checking ID 0 changes the selection from none, so RadioGroup calls the listener at
            // once. The first refund type becomes the default, and this may already start the
            // saved-details request.
            mRefundTypeRadioGroup.check(0);
        } else {
            mRefundTypesLayout.setVisibility(View.GONE);
            // Outside the paged host there is no refund choice, so the bank layout keeps its own
            // visibility and the saved details are requested at once.
            mBankDetailsLayout = (LinearLayout) mView.findViewById(R.id.bankDetailsLayout);
            if(!mIsUserBankDetailFetched) {
                getUserBankDetails();
            }
        }
    }

    private void initBankDetails() {
        mBankNameAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.bank_name_autocompletetextview);
        mBranchNameAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.branch_name_autocompletetextview);
        mIfscCodeTextInputLayout = (TextInputLayout) mView.findViewById(R.id.ifsc_textinputlayout);
        mIfscCodeEditText = (EditText) mView.findViewById(R.id.ifscCodeEditText);
        // An IFSC code is capped at 11 characters, the same exact length that validIfsc requires.
        mIfscCodeEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});

        mAccountNumberTextInputLayout = (TextInputLayout) mView.findViewById(R.id.account_number_textinputlayout);
        mAccountNumberEditText = (EditText) mView.findViewById(R.id.accountNumberEditText);
        // A placeholder cap of 100 characters. The account-number watcher swaps it for the bank's
        // own length once mAccountNumberLength is known.
        mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        mAccountHolderNameEditText = (EditText) mView.findViewById(R.id.accountHolderNameEditText);

        // Reacts to any change of the bank text, whether typed, set by code, or filled in from the
        // drop-down.
        mBankNameAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBankName = s.toString().trim();
                Logger.d("debuglogging", TAG+" : initBankDetails() : bank name : "+mBankName);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBankName = s.toString().trim();

                //show the "Load Banks List" option while no banks are loaded
                if(mBankNamesList.size()==0){
                    setBankNamesAdapter();
                }

                // The saved bank name, in any case, brings back the whole saved account so
                // switching away and back loses nothing. When onUserBankDetailsSuccess sets this
                // text, the saved branch and other saved fields may still be empty here, but the
                // lines after it in that method overwrite them.
                if(mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText(mSavedBranchName);
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else if(!mBankNamesList.contains(mBankName) || mBankNamePosition != mBankNamesList.indexOf(mBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText("");
                    mIfscCodeEditText.setText("");
                    mAccountNumberLength = 0;
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });
        mBankNameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field opens the full list, and returning false lets the normal
                // cursor and focus handling go on.
                mBankNameAutoCompleteTextView.showDropDown();
                return false;
            }
        });
        mBankNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position refers to the filtered drop-down, so look the bank up in the full list
                Logger.d("debuglogging", TAG+" : initBankDetails() : selected bank : "+parent.getItemAtPosition(position));
                mBankName = (String) parent.getItemAtPosition(position);
                // The chosen name is looked up in the full list, and this index also selects the
                // matching BankDetail below. The watcher's position check depends on it.
                mBankNamePosition = mBankNamesList.indexOf(mBankName);
                if(mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText(mSavedBranchName);
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText("");
                    // A bank other than the saved one starts a branch request for that bank. Its
                    // account-number length is then read from the parallel details list at the
                    // same index.
                    getBranches(mBankName);
                    mIfscCodeEditText.setText("");
                    mAccountNumberLength = mBankDetaisList.get(mBankNamePosition).getAccountNoLength();

                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });
        mBankNameAutoCompleteTextView.dismissDropDown();

        // Works like the bank watcher, one level down. It restores saved values only when both the
        // bank and the branch match the saved ones, and it does not reset mAccountNumberLength
        // when clearing.
        mBranchNameAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBranchName = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBranchName = s.toString().trim();

                //show the "Load Branches List" option while no branches are loaded
                if(mBranchNamesList.size()==0){
                    setBranchNamesAdapter();
                }

                if(mBranchName.equalsIgnoreCase(mSavedBranchName) && mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else if(!mBranchNamesList.contains(mBranchName) || mBranchNamePosition != mBranchNamesList.indexOf(mBranchName)) {
                    mIfscCodeEditText.setText("");
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });
        mBranchNameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBranchNameAutoCompleteTextView.showDropDown();
                return false;
            }
        });
        mBranchNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position refers to the filtered drop-down, so look the branch up in the full list
                mBranchName = (String) parent.getItemAtPosition(position);
                // The chosen branch is looked up in the full list, and unless it is the saved
                // branch of the saved bank, its IFSC code is requested.
                mBranchNamePosition = mBranchNamesList.indexOf(mBranchName);
                if(mBranchName.equals(mSavedBranchName) && mBankName.equals(mSavedBankName)) {
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else {
                    mIfscCodeEditText.setText("");
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                    getIFSC(mBankName, mBranchName);
                }
            }
        });

        // With empty lists, both fields get a single "Load … List" entry that starts the matching
        // request when tapped.
        setBankNamesAdapter();
        setBranchNamesAdapter();


        mIfscCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("debuglogging", TAG+" : initBankDetails() : onTextChanged() : ifsc code : "+s.toString());
                // The hint doubles as a live counter. For example, four typed characters show
                // "IFSC Code ( 4 / 11 )".
                mIfscCodeTextInputLayout.setHint("IFSC Code ( "+s.length()+" / 11 )");
                mIfscCode = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("debuglogging", TAG+" : initBankDetails() : afterTextChanged() : ifsc code : "+s.toString());
                mIfscCode = s.toString().trim();
            }
        });
        // Puts back an IFSC code that getSavedBankDetails restored from the paged host.
        if(mIfscCode != null && !mIfscCode.trim().equals("")) {
            mIfscCodeEditText.setText(mIfscCode);
        }

        mAccountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAccountNumber = s.toString().trim();
                // The filter and the counter hint follow the current expected length. For example,
                // with length 14 and five digits typed, the hint reads "( 5 / 14 )" and input
                // stops at 14. A length set elsewhere takes effect on the next change to this
                // field.
                if(mAccountNumberLength > 0) {
                    mAccountNumberTextInputLayout.setHint("Account Number ( "+s.length()+" / "+mAccountNumberLength+" )");
                    mAccountNumberEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mAccountNumberLength)});
                } else {
                    mAccountNumberTextInputLayout.setHint("Account Number");
                    mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The counter maximum can only come from a loaded bank list, read at the restored bank
        // position.
        if(mBankDetaisList.size() > 0 && mBankDetaisList.get(mBankNamePosition).getAccountNoLength() > 0) {
            mAccountNumberTextInputLayout.setEnabled(true);
            mAccountNumberTextInputLayout.setCounterMaxLength(mBankDetaisList.get(mBankNamePosition).getAccountNoLength());
        }
        // A restored account number sets the expected length to its own length, for example 12 for
        // a 12-digit number, so validAccountNumber has a length to compare against.
        if(mAccountNumber != null && !mAccountNumber.trim().equals("")) {
            mAccountNumberLength = mAccountNumber.length();
            mAccountNumberEditText.setText(mAccountNumber);
        }

        if(mAccountHolderName != null && !mAccountHolderName.trim().equals("")) {
            mAccountHolderNameEditText.setText(mAccountHolderName);
        }

        mKeyboardHackFooterView = mView.findViewById(R.id.keyboard_hack_footer_view);
        mKeyboardHackFooterView.setVisibility(View.GONE);

        mAccountNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIsAccountNumberEditTextFocus = hasFocus;
            }
        });
        mIfscCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIsIfscCodeEditTextFocus = hasFocus;
            }
        });

        // When the keyboard opens over the account or IFSC field, the footer is shown first. After
        // a 200 ms delay, which gives the layout time to grow, the view scrolls to the bottom and
        // gives focus back to that field. isAdded guards against the fragment being detached
        // during the delay.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(isOpen && mIsAccountNumberEditTextFocus) {
                    mKeyboardHackFooterView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                Logger.d("debuglogging", TAG+" : initBankDetails() : keyboard is open");
                                mBankDetailsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                mAccountNumberEditText.requestFocus();
                            }
                        }
                    }, 200);
                } else if(isOpen && mIsIfscCodeEditTextFocus) {
                    mKeyboardHackFooterView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                Logger.d("debuglogging", TAG+" : initBankDetails() : keyboard is open");
                                mBankDetailsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                mIfscCodeEditText.requestFocus();
                            }
                        }
                    }, 200);
                } else {
                    // Any other keyboard change, including opening over another field, hides the
                    // spacer again.
                    Logger.d("debuglogging", TAG+" : initBankDetails() : keyboard is close");
                    mKeyboardHackFooterView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initBottomLayout() {
        // The scroll view is assigned here rather than in initBankDetails because the radio
        // listener in initRefundTypes scrolls it, and that method runs first.
        mBankDetailsScrollView = (ScrollView) mView.findViewById(R.id.bank_details_scrollview);
        mBankDetailsScrollView.setSmoothScrollingEnabled(true);

        mPrevNextLayout = (LinearLayout) mView.findViewById(R.id.prev_next_layout);
        mSubmitLayout = (LinearLayout) mView.findViewById(R.id.submit_layout);

        // The paged host moves through pages with Prev/Next. Other hosts finish with a single
        // Submit.
        if(getActivity() instanceof ReturnProductsDetailActivity) {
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
        // Restores only when the paged host already holds a non-empty bank list, which is set by
        // saveBankDetails when Prev is pressed. Otherwise the fields keep their empty defaults and
        // the lists made in onViewCreated.
        if (getActivity() instanceof ReturnProductsDetailActivity
                && ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList().size() > 0) {
            mBankNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList();
            Logger.d("debuglogging", TAG+" : getSavedBankDetails() : bank names list size : "+mBankNamesList.size());
            mBankDetaisList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankDetailsList();

            mBankName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankName();
            mPrevBankName = mBankName;
            mBankNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamePosition();

            mBranchNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamesList();
            Logger.d("debuglogging", TAG+" : getSavedBankDetails() : branch names list size : "+mBranchNamesList.size());
            mBranchName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchName();
            mBranchNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamePosition();

            Logger.d("debuglogging", TAG+" : getSavedBankDetails() : branch name position : "+mBranchNamePosition);

            mIfscCode = ((ReturnProductsDetailActivity) getActivity()).getmSelectedIfscCode();

            mAccountHolderName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountHoldersName();

            mAccountNumber = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountNumber();
        }
    }

    private void saveBankDetails() {
        // Pushes every working value and both lists to the paged host so that getSavedBankDetails
        // can restore them when this view is created again.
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
                // The state is saved before the host switches pages, so nothing typed is lost.
                saveBankDetails();

                ReturnProductsDetailActivity activity = ((ReturnProductsDetailActivity) getActivity());
                activity.onPrevButtonClicked();
            }
        });
    }

    private void initNextButton() {
        mNextRippleView = (RippleView) mView.findViewById(R.id.next_ripple_view);
        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Validation runs first and also refreshes mIfscCode and mAccountHolderName from
                // the views, which shouldVerifyBankDetails then compares. Verification is skipped
                // when the refund type needs no bank account or nothing differs from the saved
                // details.
                if(isValid()) {
                    if(mRequireBankInfo && mRefundType.equalsIgnoreCase("refund") && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        submitReturnProducts();
                    }
                } else {
                    Logger.d("debuglogging", TAG+" : initNextButton() : error : "+mErrorMessage);
                    if(!mErrorMessage.trim().equals("")) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // isValid always sets a message on failure, so this generic text is a
                        // fallback.
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initSubmitButton() {
        Logger.d("debuglogging", TAG+" : initSubmitButton()");
        mSubmitRippleView = (RippleView) mView.findViewById(R.id.submit_rippleview);
        mSubmitRippleView.setVisibility(View.VISIBLE);
        mSubmitRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Logger.d("debuglogging", TAG+" : initSubmitButton() : submit button clicked");
                if (isValid()) {
                    // Under other hosts, verification happens only for BankFormActivity. Any other
                    // non-paged host submits the saved details directly.
                    if(getActivity() instanceof BankFormActivity && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        submitReturnProducts();
                    }
                } else {
                    Logger.d("debuglogging", TAG+" : initSubmitButton() : error : "+mErrorMessage);
                    if(!mErrorMessage.trim().equals("")) {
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
     * The dialog cannot be cancelled by touch or back, so every request path that shows it must
     * hide it in both its success and failure callbacks.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void getUserBankDetails() {
        try {
            String url = "https://api.store.example/api/v1/user/bank_detail";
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

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap).build();
            mUserBankListAsync = new UserBankListAsync(this);
            mUserBankListAsync.execute(request);
            showProgressDialog("Loading Banks Details...");


            // A watchdog for the request. The tick callback is empty, and only onFinish matters
            // after EventManager.RESPONSE_TIMEOUT milliseconds.
            final CountDownTimer countDownTimer = new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Logger.d("debuglogging", TAG+" : getUserBankDetails() : count down timer : on finish");

                    // Fires the failure path only if nothing has arrived: no saved details and no
                    // bank list. For example, after a 204 has already loaded banks, the list is
                    // non-empty and the timer does nothing. A still-running task is cancelled so
                    // that a late answer does not act on the form.
                    if(isAdded() && !mIsUserBankDetailFetched && mBankNamesList.size()<=0){
                        hideProgressDialog();
                        onUserBankDetailsFailed(null);
                        //cancel the task if it is still running
                        if(mUserBankListAsync.getStatus() == AsyncTask.Status.RUNNING){
                            mUserBankListAsync.cancel(true);
                        }
                    }
                }
            };
            countDownTimer.start();
        } catch(Exception e) {
            Logger.d("debuglogging", TAG+" : getUserBankDetails() : exception : "+e.toString());
        }
    }

    @Override
    public void onUserBankDetailsSuccess(Response response) {
        if(isAdded()) {
            // Marked as fetched before parsing, so even a body that cannot be parsed stops the
            // retry snackbar and falls through to loading the bank list.
            mIsUserBankDetailFetched = true;
            hideProgressDialog();
            try {
                gson = new Gson();
                mUserBankDetails = gson.fromJson(response.getBody().toString(), UserBankDetails.class);
                // A body without bank details means nothing is saved, so the bank list is loaded
                // instead. Each non-null field is copied into the saved copy, the working copy and
                // its view, in that order.
                if(mUserBankDetails != null && mUserBankDetails.getBankDetails() != null) {
                    if(mUserBankDetails.getBankDetails().getBankName() != null) {
                        mSavedBankName = mUserBankDetails.getBankDetails().getBankName();
                        mBankName = mSavedBankName;
                        mBankNameAutoCompleteTextView.setText(mBankName);
                    }

                    if(mUserBankDetails.getBankDetails().getBranch() != null) {
                        mSavedBranchName = mUserBankDetails.getBankDetails().getBranch();
                        mBranchName = mSavedBranchName;
                        mBranchNameAutoCompleteTextView.setText(mBranchName);
                    }

                    if(mUserBankDetails.getBankDetails().getIfscCode() != null) {
                        mSavedIfscCode = mUserBankDetails.getBankDetails().getIfscCode();
                        mIfscCode = mSavedIfscCode;
                        mIfscCodeEditText.setText(mSavedIfscCode);
                    }

                    if(mUserBankDetails.getBankDetails().getAccountNumber() != null) {
                        mSavedAccountNumber = mUserBankDetails.getBankDetails().getAccountNumber();
                        mAccountNumber = mSavedAccountNumber;
                        mAccountNumberLength = mAccountNumber.length();
                        mAccountNumberEditText.setText(mSavedAccountNumber);
                        // The expected length comes from the saved number itself, so the hint
                        // starts full. For example, a 12-digit number shows "( 12 / 12 )".
                        mAccountNumberTextInputLayout.setHint("Account Number ( "+mAccountNumber.length()+" / "+mAccountNumberLength+" )");
                    }

                    if(mUserBankDetails.getBankDetails().getAccountHolderName() != null) {
                        mSavedAccountHolderName = mUserBankDetails.getBankDetails().getAccountHolderName();
                        mAccountHolderName = mSavedAccountHolderName;
                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                    }

                    // Saved details exist, so a later verification updates them with PUT.
                    mIsUserBankDetailPresent = true;
                    mBankDetailsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    getBanks();
                }
            } catch(Exception e) {
                Logger.d("debuglogging", TAG+" : onUserBankDetailsSuccess() : exception : "+e.toString());
                getBanks();
            }
        }
    }

    @Override
    public void onUserBankDetailsFailed(Response response) {
        if(isAdded()) {
            hideProgressDialog();
            if(response != null) {
                Logger.d("debuglogging", TAG+" : onUserBankDetailsFailed() : response code : "+response.getResponseCode());
                // A 204 means the server has no saved account. That counts as fetched, and the
                // user picks a bank from the full list.
                if (response.getResponseCode() == 204) {
                    mIsUserBankDetailFetched = true;
                    getBanks();
                } else {
                    if(!Utils.isNetworkAvailable(mContext)) {
                        showSnackbar("No Internet");
                    } else {
                        showSnackbar("Failed to fetch data");
                    }
                }
            } else {
                // A null response comes from the timeout path or a request that got no answer.
                // Leaving the flag false lets onResume and the page-visibility hint show the retry
                // snackbar again.
                mIsUserBankDetailFetched = false;
                Logger.d("debuglogging", TAG+" : onUserBankDetailsFailed() : response: null");
                if(!Utils.isNetworkAvailable(mContext)) {
                    showSnackbar("No Internet");
                } else {
                    showSnackbar("Failed to fetch data");
                }
            }
        }
    }

    private void showSnackbar(String message) {
        if(isAdded()) {
            // On the return-products host the snackbar appears only while it shows its last page
            // (index total − 1, e.g. 2 of 3). The RETRY action fetches the saved details again.
            boolean isPagedHost = getActivity() instanceof ReturnProductsDetailActivity;
            int page_no = isPagedHost ? ((ReturnProductsDetailActivity) getActivity()).getCurrentPage() : 0;
            if (!isPagedHost || page_no == ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1) {
                // The snackbar is indefinite, so it stays until RETRY or hideSnackbar dismisses
                // it.
                mSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                mSnackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RETRY runs the whole saved-details request again, including a new
                        // timeout timer.
                        getUserBankDetails();
                        mSnackbar.dismiss();
                    }
                });
                mSnackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));
                mSnackbar.getView().setPadding(0, 10, 0, 10);
                mSnackbar.show();
            }
        }
    }

    private void hideSnackbar() {
        if(isAdded()) {
            if (mSnackbar != null) {
                mSnackbar.dismiss();
            }
        }
    }

    @Override
    public void getBanks() {
        try {
            String url = "https://api.store.example/api/v1/banks";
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

            Logger.d("debuglogging", TAG+" : getBanks() : request url : "+url);
            Logger.d("debuglogging", TAG+" : getBanks() : request headers : "+headerMap.keySet().toString());

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap).build();
            mBankListAsync = new BankListAsync(this);
            mBankListAsync.execute(request);
            showProgressDialog("Loading Banks List...");
        } catch(Exception e) {
            Logger.d("debuglogging", TAG+" : getBanks() : exception : "+e.toString());
            onBankListFailed(null);
        }
    }

    @Override
    public void onBankListSuccess(Response response) {
        if(isAdded()) {
            Logger.d("debuglogging", TAG+" : onBankListSuccess() : response code : "+response.getResponseCode());
            if(response.getBody() != null) {
                Logger.d("debuglogging", TAG+" : onBankListSuccess() : response : "+response.getBody());
            }
            hideProgressDialog();
            try {
                gson = new Gson();
                mBankList = gson.fromJson(response.getBody(), BanksList.class);
                // Appends only names not already present, so a list restored from the host is not
                // duplicated. For example, with "A" restored and a response of A and B, only B and
                // its details are added, keeping the two lists parallel.
                if(mBankList.getBankDetails() != null && mBankList.getBankDetails().size() > 0) {
                    for (int i=0; i<mBankList.getBankDetails().size(); i++){
                        if(!mBankNamesList.contains(mBankList.getBankDetails().get(i).getBankName())){
                            mBankDetaisList.add(mBankList.getBankDetails().get(i));
                            mBankNamesList.add(mBankList.getBankDetails().get(i).getBankName());
                        }
                    }

                    setBankNamesAdapter();
                }else{
                    //an empty bank list is treated as a failure
                    onBankListFailed(null);
                }
            } catch (Exception e){
                Logger.d("debuglogging", TAG+" : onBankListSuccess() : exception : "+e.toString());
                onBankListFailed(null);
            }
        }
    }

    @Override
    public void onBankListFailed(Response response) {
        if(isAdded()){
            // The position goes back to 0 so later reads of the details list start at the first
            // entry.
            mBankNamePosition = 0;
            hideProgressDialog();
            if(Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "Error loading banks list", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
            }
            // Rebuilds the adapter so that an empty list again offers the "Load Banks List" entry
            // as a retry.
            setBankNamesAdapter();
            if(response != null) {
                Logger.d("debuglogging", TAG + " : onBankListFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    private void setBankNamesAdapter() {
        // A loaded list gets a plain string adapter. Otherwise a single-entry
        // CustomAutoCompleteAdapter is used, whose click starts getBanks and closes the drop-down.
        if(mBankNamesList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mBankNamesList);
            mBankNameAutoCompleteTextView.setThreshold(0);
            mBankNameAutoCompleteTextView.setAdapter(adapter);

            mBankNameAutoCompleteTextView.dismissDropDown();
        }
        else{
            String loadRequest[] = { "Load Banks List" };
            CustomAutoCompleteAdapter banksListAdapter = new CustomAutoCompleteAdapter(getActivity(), loadRequest);
            mBankNameAutoCompleteTextView.setThreshold(0);
            mBankNameAutoCompleteTextView.setAdapter(banksListAdapter);

            banksListAdapter.setOnPermissionClickListener(new CustomAutoCompleteAdapter.OnPermissionClickListener() {
                @Override
                public void onPermissionClicked() {
                    getBanks();
                    mBankNameAutoCompleteTextView.dismissDropDown();
                }
            });
        }
    }

    @Override
    public void getBranches(String bankName) {
        try {
            // This branch service gets no auth headers. Only spaces are escaped in the path, so
            // "State Bank" becomes "State%20Bank" and other characters go through unchanged.
            String url = "https://api.techm.co.in/api/listbranches/" + bankName.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG+" : getBranches() : request url : " + url);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
            mBranchesAsync = new BranchesAsync(this);
            mBranchesAsync.execute(request);
            showProgressDialog("Loading Branches...");
        } catch(Exception e) {
            Logger.d("debuglogging", TAG+" : getBranches() : exception : "+e.toString());

            // If building the request throws, no dialog has been shown yet, so this hide has
            // nothing to close. The failure toast still runs.
            hideProgressDialog();
            onBranchesFailed(null);
        }
    }

    @Override
    public void onBranchesSuccess(Response response) {
        if(isAdded()) {
            hideProgressDialog();
            try {
                gson = new Gson();
                mBranchesList = gson.fromJson(response.getBody().toString(), BranchesList.class);
                // Needs a "Success" status, matched ignoring case, and at least one branch. The
                // list is cleared and refilled without duplicates, so repeated names in the
                // response appear once.
                if(mBranchesList.getStatus() != null && mBranchesList.getStatus().equalsIgnoreCase("Success") && mBranchesList.getData() != null && mBranchesList.getData().size() > 0) {
                    mBranchNamesList.clear();
                    for(int i=0; i<mBranchesList.getData().size(); i++) {
                        if(!mBranchNamesList.contains(mBranchesList.getData().get(i))) {
                            mBranchNamesList.add(mBranchesList.getData().get(i));
                        }
                    }
                    setBranchNamesAdapter();
                } else {
                    onBranchesFailed(null);
                }
            } catch (Exception e){
                Logger.d("debuglogging", TAG+" : onBankListSuccess() : exception : "+e.toString());
                onBranchesFailed(null);
            }
        }
    }

    @Override
    public void onBranchesFailed(Response response) {
        if(isAdded()) {
            hideProgressDialog();
            if(Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "Failed to load branches", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            }

            if(response != null) {
                Logger.d("debuglogging", TAG + " : onBranchesFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    private void setBranchNamesAdapter() {
        if(mBranchNamesList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mBranchNamesList);
            mBranchNameAutoCompleteTextView.setThreshold(0);
            mBranchNameAutoCompleteTextView.setAdapter(adapter);
            mBranchNameAutoCompleteTextView.dismissDropDown();
        }else{
            String loadRequest[] = { "Load Branches List" };
            CustomAutoCompleteAdapter branchesListAdapter = new CustomAutoCompleteAdapter(getActivity(), loadRequest);
            mBranchNameAutoCompleteTextView.setThreshold(0);
            mBranchNameAutoCompleteTextView.setAdapter(branchesListAdapter);

            branchesListAdapter.setOnPermissionClickListener(new CustomAutoCompleteAdapter.OnPermissionClickListener() {
                @Override
                public void onPermissionClicked() {
                    // A branch list cannot be loaded without a bank, so a tap with an empty bank
                    // name does nothing.
                    if(!mBankName.equals("")) {
                        getBranches(mBankName);
                        mBranchNameAutoCompleteTextView.dismissDropDown();
                    }
                }
            });
        }
    }

    @Override
    public void getIFSC(String bankForIFSC, String branchForIFSC) {
        try {
            // The dialog is shown before the URL is built. If that throws, onGetIFSCFailed hides
            // the dialog again.
            showProgressDialog("Getting IFSC Code...");
            String url = "https://api.techm.co.in/api/getbank/" + bankForIFSC.replaceAll(" ", "%20") + "/" + branchForIFSC.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG+" : getIFSC() : request url : "+url);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
            mIFSCAsync = new IFSCAsync(this);
            mIFSCAsync.execute(request);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG+" : getIFSC() : exception : "+e.toString());
            onGetIFSCFailed(null);
        }
    }

    @Override
    public void onGetIFSCSuccess(Response response) {
        if(isAdded()) {
            hideProgressDialog();

            gson = new Gson();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            try {
                mFetchedIFSCfromBranch = gson.fromJson(response.getBody().toString(), fetchIFSCfromBranch.class);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : exception : " + e.toString());
                // A body that cannot be parsed is treated like a missing code and takes the
                // failure path below.
                mFetchedIFSCfromBranch = null;
            }
            if (mFetchedIFSCfromBranch != null && mFetchedIFSCfromBranch.getStatus() != null && mFetchedIFSCfromBranch.getStatus().equalsIgnoreCase("Success") && mFetchedIFSCfromBranch.getData() != null && mFetchedIFSCfromBranch.getData().getIFSC() != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : ifsc code : " + mFetchedIFSCfromBranch.getData().getIFSC());
                // Setting the text runs the IFSC watcher, which updates mIfscCode and the counter
                // hint.
                mIfscCodeEditText.setText(mFetchedIFSCfromBranch.getData().getIFSC());

                // Focus moves to the next field still to fill: the account number if it is empty,
                // otherwise the holder's name.
                if (mAccountNumberEditText.getText().toString().equals("")) {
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
    public void onGetIFSCFailed(Response response) {
        if(isAdded()) {
            hideProgressDialog();
            // Status code 0 is the only case given its own connection toast. In every failure the
            // IFSC field is cleared and focused so the code can be typed by hand.
            mIfscCode = "";
            if(response != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCFailed() : response code : " + response.getResponseCode());
                if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
            mIfscCodeEditText.setText("");
            mIfscCodeEditText.requestFocus();
        }
    }

    private boolean isValid() {
        // Checks run in a fixed order, and the first one that fails sets mErrorMessage and returns
        // false. On the paged host a refund type must be chosen. Bank fields are checked only
        // under BankFormActivity, or on the paged host when the type is "refund" and bank info is
        // required.
        boolean result = false;

        if(getActivity() instanceof ReturnProductsDetailActivity && (mRefundType == null || mRefundType.trim().equals(""))) {
            mErrorMessage = "Please Select Refund Method";
        } else {
            if (getActivity() instanceof BankFormActivity ||
                    (getActivity() instanceof ReturnProductsDetailActivity && mRequireBankInfo && mRefundType.equalsIgnoreCase("refund"))) {
                // The literal placeholders "select bank" and "select branch" count as empty, just
                // like blank text.
                if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                    mErrorMessage = "Bank name is mandatory";
                    return result;
                }

                if (mBranchName == null || mBranchName.trim().isEmpty() || mBranchName.equalsIgnoreCase("select branch")) {
                    mErrorMessage = "Branch name is mandatory";
                    return result;
                }

                // IFSC and holder name are read back from their views here. The account number
                // comes from the field its watcher keeps.
                mIfscCode = mIfscCodeEditText.getText().toString().trim();
                mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
                if (mIfscCode == null || mIfscCode.trim().isEmpty()) {
                    mErrorMessage = "IFSC code is mandatory";
                    mIfscCodeEditText.requestFocus();
                    return result;
                } else if (!validIfsc(mIfscCode)) {
                    return result;
                }

                if (mAccountNumber == null || mAccountNumber.isEmpty()) {
                    mErrorMessage = "Account number is mandatory";
                    mAccountNumberEditText.requestFocus();
                    return result;
                } else if (mAccountHolderNameEditText.getText() == null || mAccountHolderNameEditText.getText().toString() == null || mAccountHolderNameEditText.getText().toString().trim().isEmpty()) {
                    mErrorMessage = "Account holder's name is mandatory";
                    mAccountHolderNameEditText.requestFocus();
                    return result;
                } else if (!validAccountNumber(mAccountNumber)) {
                    return result;
                }
            }
            mErrorMessage = "";
            result = true;
        }

        return result;
    }

    private boolean validIfsc(String ifscCode) {
        boolean result;

        // The two bounds together require exactly 11 characters. For example, 10 or 12 characters
        // set the message and move focus to the field.
        if(ifscCode.length() >= 11 && ifscCode.length() <= 11) {
            result = true;
        } else {
            mErrorMessage = "IFSC code must be 11 digits";
            mIfscCodeEditText.requestFocus();
            result = false;
        }

        return result;
    }

    private boolean validAccountNumber(String accountNumber) {
        boolean result = true;

        // Skipped while no length is known. Otherwise the bank is looked up by name, ignoring
        // case, and its length replaces the expected one. For example, a bank with length 14 and
        // 12 digits typed sets "Account Number must be 14 Digits". A name not in the list keeps
        // the current length, such as the saved number's.
        if(mAccountNumberLength != 0) {
            if(mBankDetaisList != null && mBankDetaisList.size() > 0) {
                BankDetail bankDetail = mBankDetaisList.get(0);
                //only a bank found in the list updates the expected length
                for(BankDetail bd : mBankDetaisList) {
                    if(bd.getBankName().equalsIgnoreCase(mBankName)) {
                        bankDetail = bd;
                        mAccountNumberLength = bankDetail.getAccountNoLength();
                        break;
                    }
                }
            }

            if (accountNumber.length() != mAccountNumberLength) {
                mErrorMessage = "Account Number must be " + mAccountNumberLength + " Digits";
                mAccountNumberEditText.requestFocus();
                result = false;
            }
        }

        return result;
    }

    private boolean shouldVerifyBankDetails() {
        boolean result = false;

        // On the paged host, a refund that needs no bank account is never verified. Otherwise any
        // working field that differs from its saved copy, compared with case, triggers
        // verification. For example, changing only the holder's name returns true.
        if(getActivity() instanceof ReturnProductsDetailActivity && (!mRequireBankInfo || !mRefundType.equalsIgnoreCase("refund"))) {
            //no bank details are needed for this refund type
        } else if(!mBankName.equals(mSavedBankName)) {
            result = true;
        } else if(!mBranchName.equals(mSavedBranchName)) {
            result = true;
        } else if(!mIfscCode.equals(mSavedIfscCode)) {
            result = true;
        } else if(!mAccountHolderName.equals(mSavedAccountHolderName)) {
            result = true;
        } else if(!mAccountNumber.equals(mSavedAccountNumber)) {
            result = true;
        }

        return result;
    }

    @Override
    public void verifyBankDetails() {
        try {
            String url = "https://api.store.example/api/v1/user/bank_detail";
            final JSONObject bank_details = new JSONObject();
            bank_details.put("bank_name", mBankName);
            bank_details.put("branch", mBranchName);
            // The form values are read straight from the views, so the body, and what becomes
            // saved after a 200, is exactly what is shown.
            mIfscCode = mIfscCodeEditText.getText().toString().trim();
            bank_details.put("ifsc_code", mIfscCode);
            mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
            bank_details.put("account_holder_name", mAccountHolderName);
            mAccountNumber = mAccountNumberEditText.getText().toString().trim();
            bank_details.put("account_number", mAccountNumber);
            JSONObject bankDetails = new JSONObject();
            // The body wraps the five fields under "bank_details". It goes to the same endpoint
            // that getUserBankDetails reads from.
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

            Request request;
            // PUT when the server already had details for this user, POST to create them
            // otherwise.
            if(mIsUserBankDetailPresent) {
                Logger.d("debuglogging", TAG+" : verifyBankDetails() : request type : PUT");
                request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT).setHeaders(headerMap).setBodyJson(bankDetails).build();
            } else {
                Logger.d("debuglogging", TAG+" : verifyBankDetails() : request type : POST");
                request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setHeaders(headerMap).setBodyJson(bankDetails).build();
            }
            mBankDetailsVerificationAsync = new BankDetailsVerificationAsync(this);
            mBankDetailsVerificationAsync.execute(request);
            showProgressDialog("Verifying Bank Details...");
        } catch(Exception e) {
            Logger.d("debuglogging", TAG+" : verifyBankDetails() : exception : "+e.toString());
        }
    }

    @Override
    public void onBankDetailsVerified(final Response response) {
        if(isAdded()) {
            hideProgressDialog();
            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response code : " + response.getResponseCode()+", response : "+response.getBody());
                if (response.getResponseCode() == 200) {

                    // A 200 makes the verified form values the new saved copy before submitting,
                    // because both return bodies are built only from the saved fields.
                    mSavedBankName = mBankName;
                    mSavedBranchName = mBranchName;
                    mSavedIfscCode = mIfscCode;
                    mSavedAccountHolderName = mAccountHolderName;
                    mSavedAccountNumber = mAccountNumber;
                    submitReturnProducts();
                } else if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else if (response.getBody() != null) {
                    try {
                        gson = new Gson();
                        Errors errorsObject = gson.fromJson(response.getBody(), Errors.class);
                        String[] errors = errorsObject.getErrors();

                        if (errors.length > 0) {
                            String error = errors[0];
                            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : exception : " + e.toString());
                        Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null response only hides the dialog and logs, with no message shown.
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response : null");
            }
        }
    }

    private void submitReturnProducts() {
        try {
            // The return body is built inside the same try, so a JSONException while building it
            // is caught below, which hides the dialog.
            showProgressDialog("Creating Return...");

            if (getActivity() instanceof ReturnProductsDetailActivity) {
                createProductsReturnObject();
            } else {
                createBankDetailsReturnObject();
            }

            String strUrl;
            // The paged host creates a return under user/returns. Other hosts update the return
            // named by mReturnId. Each can point at the staging base URL when the staging flag is
            // set in preferences.
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    strUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
                } else {
                    strUrl = "https://api.store.example/api/v1/user/returns";
                }
            } else {
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    strUrl = ApiUrls.BASE_URL_STAGING + "user/returns/" + mReturnId;
                } else {
                    strUrl = "https://api.store.example/api/v1/user/returns/" + mReturnId;
                }
            }

            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

            Logger.d("debuglogging", TAG + " : submitReturnProducts() : return object : " + mReturnObject.toString());

            int requestMethod;
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                requestMethod = JsonObjectRequest.Method.POST;
            } else {
                requestMethod = JsonObjectRequest.Method.PUT;
            }

            JsonObjectRequest request = new JsonObjectRequest(requestMethod, strUrl, mReturnObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.d("debuglogging", TAG + " : submitReturnProducts() : response : " + response.toString());
                    hideProgressDialog();

                    onReturnSuccess(response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    onReturnFailed(error);
                }
            }) {
                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response code : " + response.statusCode);
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response : " + response.toString());
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response data : " + response.data.toString());
                    } catch (Exception e) {
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : exception : " + e.toString());
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The headers are built when Volley asks for them. Token uses the staging
                    // string resource when the staging flag is set. If the login response is
                    // missing, the session headers are left out and the exception is sent to the
                    // crash report instead.
                    HashMap<String, String> requestHeaders = new HashMap<>();
                    requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                    if(new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                        requestHeaders.put("Token", getString(R.string.staging_token));
                    } else {
                        requestHeaders.put("Token", getString(R.string.token));
                    }

                    try {
                        JSONObject head = new JSONObject(new SharedPreferencesManager(getActivity()).getLoginResponse()).getJSONObject("mHeaders");
                        requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                        requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                        requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                        requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());
                        requestHeaders.put("app_source", NetworkUtil.getSource());
                        requestHeaders.put("app_version", NetworkUtil.getAppVersion());
                        requestHeaders.put("Sub-App", EventManager.SUB_APP);
                    } catch (Exception e) {
                        CrashReportManager.logException(TAG + " \n" + e.toString());
                    }

                    Logger.d("debuglogging", TAG + " : submitReturnProducts() : request headers : " + requestHeaders.keySet());

                    return requestHeaders;
                }
            };
            // A 15000 ms timeout with zero retries and a multiplier of 1, so the return is sent
            // exactly once.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
            requestQueue.add(request);
        } catch(JSONException je) {
            hideProgressDialog();
            Logger.d("debuglogging", TAG + " : submitReturnProducts() : json exception : " + je.toString());
        }
    }

    private void createProductsReturnObject() throws JSONException {
        ReturnProductsDetailActivity activity = ((ReturnProductsDetailActivity) getActivity());
        // Takes the selected items from the host's static list. Notes default to "Quality Issue"
        // and are replaced by each non-blank item comment in turn, so the last such comment wins.
        // The reason comes from the first item.
        mSelectedReturnableProducts = ReturnProductsDetailActivity.getSelectedReturnableProductsList();
        mReturnObject = new JSONObject();

        String notes = "Quality Issue";
        Set<String> designerIdsSet = new HashSet<>();
        for (LineItem product : mSelectedReturnableProducts) {
            designerIdsSet.add(product.getDesignerId());
            if (product.getReturnComment() != null && !product.getReturnComment().trim().equals("")) {
                notes = product.getReturnComment();
            }
        }
        Logger.d("debuglogging", TAG + " : submitReturnProducts() : designer ids : " + designerIdsSet.toString());

        int i = 0;
        int j;
        int m;
        int n;

        JSONObject return_object = new JSONObject();
        return_object.put("notes", notes);
        return_object.put("reason", mSelectedReturnableProducts.get(0).getReturnReason());
        return_object.put("order_id", mOrderId);
        // Bank fields are added only for a "refund" return, and they come from the saved copy that
        // verification refreshed.
        if(mRefundType.trim().equalsIgnoreCase("refund")) {
            return_object.put("bank_name", mSavedBankName);
            return_object.put("branch", mSavedBranchName);
            return_object.put("ifsc_code", mSavedIfscCode);
            return_object.put("account_holder_name", mSavedAccountHolderName);
            return_object.put("account_number", mSavedAccountNumber);
        }

        // Items are grouped by designer ID. For example, L1 and L3 from D1 and L2 from D2 give D1
        // with [L1, L3] and D2 with [L2]. Both arrays below walk the same unchanged set, so their
        // designer order matches.
        JSONArray return_designer_orders_attributes = new JSONArray();
        m = 0;
        for (String designerId : designerIdsSet) {
            JSONObject return_designer_orders_attribute = new JSONObject();
            return_designer_orders_attribute.put("designer_id", designerId);

            JSONArray line_item_ids = new JSONArray();
            n = 0;
            for (LineItem product : mSelectedReturnableProducts) {
                if (designerId.equals(product.getDesignerId())) {
                    line_item_ids.put(n, product.getLineItemId());
                    n++;
                }
            }
            return_designer_orders_attribute.put("line_item_ids", line_item_ids);

            return_designer_orders_attributes.put(m, return_designer_orders_attribute);
            m++;
        }
        return_object.put("return_designer_orders_attributes", return_designer_orders_attributes);

        JSONObject return_designer_order = new JSONObject();
        JSONArray rdo_attributes = new JSONArray();
        i = 0;
        for (String designerId : designerIdsSet) {
            JSONObject rdo_attribute = new JSONObject();
            rdo_attribute.put("designer_id", designerId);

            JSONArray line_item_attributes = new JSONArray();
            j = 0;
            for (LineItem product : mSelectedReturnableProducts) {
                if (designerId.equals(product.getDesignerId())) {
                    JSONObject line_item_attribute = new JSONObject();
                    line_item_attribute.put("id", product.getLineItemId());
                    line_item_attribute.put("design_id", product.getDesignId());
                    line_item_attribute.put("return_quantity", product.getReturnQuantity());
                    line_item_attribute.put("return_reason", product.getReturnReason());
                    // An image is attached only when it has both non-empty content and a non-empty
                    // filename.
                    if (product.getReturnImage() != null && product.getReturnImage().getContent() != null && !product.getReturnImage().getContent().equals("") && !product.getReturnImage().getFilename().equals("")) {
                        JSONObject return_image = new JSONObject();

                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : filename : " + product.getReturnImage().getFilename());
                        return_image.put("filename", product.getReturnImage().getFilename());
                        return_image.put("content", product.getReturnImage().getContent());
                        return_image.put("content_type", product.getReturnImage().getContent_type());

                        line_item_attribute.put("return_image", return_image);
                    }
                    line_item_attributes.put(j, line_item_attribute);
                    j++;
                }
            }
            rdo_attribute.put("line_items_attributes", line_item_attributes);

            rdo_attributes.put(i, rdo_attribute);
            i++;
        }
        // The chosen refund type travels in this second object, next to the per-item details.
        return_designer_order.put("return_type", mRefundType);
        return_designer_order.put("rdo_attributes", rdo_attributes);


        mReturnObject.put("return", return_object);
        mReturnObject.put("return_designer_order", return_designer_order);
    }

    private void createBankDetailsReturnObject() throws JSONException {
        // Resending an existing return carries only the saved bank fields, which verification may
        // just have refreshed.
        mReturnObject = new JSONObject();

        JSONObject return_object = new JSONObject();
        return_object.put("bank_name", mSavedBankName);
        return_object.put("branch", mSavedBranchName);
        return_object.put("ifsc_code", mSavedIfscCode);
        return_object.put("account_holder_name", mSavedAccountHolderName);
        return_object.put("account_number", mSavedAccountNumber);

        mReturnObject.put("return", return_object);
    }

    private void onReturnSuccess(JSONObject response) {
        Logger.d("debuglogging", TAG+" : onReturnSuccess()");
        if(isAdded()) {
            // A new return goes to the success screen. An updated return goes back to the
            // pending-returns list.
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                goToReturnSuccess(response);
            } else {
                goToPendingReturns();
            }
        }
    }

    private void onReturnFailed(VolleyError error) {
        int statusCode = 0;
        try {
            // Status stays 0 when Volley got no HTTP answer, for example on a timeout or with no
            // connection, and that shows the check-connection text.
            if(error != null && error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
            }
        } catch (Exception e) {
            statusCode = 0;
            e.printStackTrace();
            CrashReportManager.logException(TAG+" Status code null from Volley\n"+e);
        }

        if(isAdded()) {
            Logger.d("debuglogging", TAG+" : onReturnFailed() : response code : "+statusCode);
            String message = "";
            if (statusCode == 0) {
                message = getActivity().getResources().getString(R.string.check_connection);
            } else {
                // A response body is checked before the status code. For example, a 422 with a
                // parseable Errors body shows its first message, and only a bodyless 401, 500 or
                // 422 reaches the fixed texts below.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        gson = new Gson();
                        String body = new String(error.networkResponse.data, "UTF-8");

                        Errors errorsObject = gson.fromJson(body, Errors.class);
                        String[] errors = errorsObject.getErrors();

                        if(errors.length > 0) {
                            message = errors[0];
                        } else {
                            message = "Error, please try again later";
                        }
                        Logger.d("debuglogging", TAG + " : onReturnFailed() : error network response data : " + message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d("debuglogging", TAG + " : onReturnFailed() : error network response data : exception : " + e.toString());
                        message = "Error, please try again later";
                    }
                } else if(statusCode == 401) {
                    // A bodyless 401 means the session is gone. The home tab opens with CLEAR_TOP
                    // and the host finishes, so no toast follows.
                    Toast.makeText(getActivity(), "You have been logged out", Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
                    bundle.putString("target", "home");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    return;
                } else if(statusCode == 500) {
                    message = getActivity().getResources().getString(R.string.internal_server_error);
                } else if(statusCode == 422) {
                    message = getActivity().getResources().getString(R.string.check_details);
                } else {
                    message = getActivity().getResources().getString(R.string.some_error_occured);
                }
            }
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    private void goToReturnSuccess(JSONObject response) {
        Intent intent = new Intent(getActivity(), ReturnSuccessActivity.class);
        // If the response cannot be parsed, the success screen still opens, just without the
        // "Return Success" extra.
        if (response != null) {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : " + response.toString());
            try {
                gson = new Gson();
                mReturnSuccess = gson.fromJson(response.toString(), ReturnSuccess.class);
                intent.putExtra("Return Success", mReturnSuccess);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onReturnSuccess() : exception : " + e.toString());
            }
        } else {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : null");
        }

        // The host finishes so that Back does not return to the completed return form.
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void goToPendingReturns(){
        Intent intent = new Intent(getActivity(), OrdersActivity.class);
        intent.putExtra("target", "pending_returns");
        // CLEAR_TOP together with SINGLE_TOP reuses an existing OrdersActivity below this one,
        // which receives the "pending_returns" target, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}
