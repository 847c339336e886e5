/*
 * Hosts a RefundFragment and holds the logic for a bank details form used to update a return.
 * onCreate sets the layout and toolbar and adds the fragment only on first creation, passing the
 * intent extras to it. For the form, updateBankDetails validates the bank, branch, IFSC, holder
 * name and account number in a fixed order, and picks branchNameToSend. createReturnObject puts
 * those values into mMainObject, and updateReturnRequest sends that object as a PUT to a returns
 * URL built from returnId. Its callbacks either show a message and redirect by source, or restore
 * the form and explain the failure. So createReturnObject must run before updateReturnRequest, and
 * getBundleData must run before returnId and source are read.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddBankAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.FetchBankIFSCAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.FetchBankDetails;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.RefundFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankFormActivity extends AppCompatActivity {

    private final String TAG = BankFormActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private RelativeLayout mreturnReasonLayout;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    private EditText accName;
    private SearchableSpinner mbranchesSpinner;
    private EditText accNumber;
    private String bankName;
    private int bankAccountLength;
    private String returnId;
    private LinearLayout minfoText;
    private EditText branchName;
    private EditText ifscCode;
    private EditText ifscCode1;
    private EditText bankNameEditText;
    private Button mbtnFetchIFSC;
    private Integer bankDetailsId = -1;
    private TextInputLayout mbranchNameTextInputLayout;
    private TextInputLayout mifscTextInputLayout;
    private TextInputLayout mnameTextInputLayout;
    private TextInputLayout maccNumberTextInputLayout;
    private TextInputLayout mBankNameTextInputLayout;
    private RippleView mEnterManually;
    private RippleView menterIfsc;
    private ScrollView mbankFormLL;
    private ScrollView muserInput;
    private BankListAsync mBankListAsync;
    AddBankAsync mAddBankAsync;
    UserBankDetails mUserBankDetails;
    BanksList mBankList;
    BranchesAsync mBranchesAsync;
    BranchesList mBranchesList;
    private RippleView saveButton;
    private RippleView mretryButton;
    private RelativeLayout mbranchesLayout;
    private SearchableSpinner banksSPinner;
    /**
     * Empty at start; nothing in this class changes it.
     */
    private String previousBankSelected = "";
    /**
     * Empty until a branch is chosen, so the branch check in updateBankDetails fails while the
     * branch field is hidden.
     */
    private String selectedBranchName = "";
    JSONArray mBranchesArray = new JSONArray();
    IFSCAsync mIFSCAsync;
    private AnimationSet mAnimationSet;
    private UserBankListAsync mUserBankListAsync;
    private SharedPreferencesManager mSharedPreferencesManager;
    private String bankNameFromUserData = "";
    private boolean fromUserDetails = false;
    FetchBankDetails mFetchBankDetails;
    FetchBankIFSCAsync mfetchBankIFSCAsync;
    fetchIFSCfromBranch mfetchIFSCfromBranch;
    /**
     * Set by updateBankDetails, from either the spinner choice or the typed branch, and read by
     * createReturnObject as "branch".
     */
    private String branchNameToSend = "";
    /**
     * Request body for updateReturnRequest, filled by createReturnObject.
     */
    JSONObject mMainObject;
    /**
     * Empty by default, so redirectUser only returns to OrdersActivity when the intent extra says
     * "returns".
     */
    private String source = "";

    /**
     * Built from the application context when the activity is constructed, before onCreate runs.
     */
    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
    JSONArray mBanksArray = new JSONArray();
    JSONArray mBanksAccountNumberLengthArray = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // false means each added animation keeps its own interpolator. The set must exist before
        // any method calls reset on it.
        mAnimationSet = new AnimationSet(false);
        setContentView(R.layout.activity_bank_form);
        initToolbar();
        // After recreation the support fragment manager restores the existing RefundFragment, so
        // adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Bank Details Form");
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Closes the activity; super is still called afterwards, and its return value is
                // passed back.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment() {
        // Extras may be null, in which case the fragment is given no arguments.
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment mFragment = new RefundFragment();
        mFragment.setArguments(bundle);

        // replace removes any fragment already in the container before adding this one.
        fragmentTransaction.replace(R.id.container, mFragment);

        fragmentTransaction.commit();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so either field can become null
            // here.
            returnId = bundle.getString("returnId");
            source = bundle.getString("source");
        }
    }

    private void initProgressWheel() {

        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    @Override
    public void onBackPressed() {
        // The transaction in showFragment is not added to the back stack, so super normally
        // finishes the activity; the explicit finish closes it in every case.
        super.onBackPressed();
        finish();
    }

    private void redirectUser() {
        // For returns, goes back to OrdersActivity. CLEAR_TOP removes the activities above an
        // existing instance, and SINGLE_TOP reuses that instance when it is on top. Any other
        // source just closes this screen.
        if (source.equalsIgnoreCase("returns")) {
            Intent backPressedIntent = new Intent(this, OrdersActivity.class);
            backPressedIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            backPressedIntent
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(backPressedIntent);
        } else {
            finish();
        }
    }

    /**
     * Produces {"return": {"account_holder_name", "bank_name", "branch", "ifsc_code",
     * "account_number"}}, taking the text fields as typed, bankName from the spinner state, and
     * branch from branchNameToSend.
     */
    private void createReturnObject() {
        try {
            mMainObject = new JSONObject();
            JSONObject returnObject = new JSONObject();
            JSONArray imageArray = new JSONArray();

            returnObject.put("account_holder_name", accName.getText().toString());
            returnObject.put("bank_name", bankName);
            returnObject.put("branch", branchNameToSend);
            returnObject.put("ifsc_code", ifscCode.getText().toString());
            returnObject.put("account_number", accNumber.getText().toString());

            mMainObject.put("return", returnObject);

            Logger.d("RETURNOBJECT", mMainObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("BankForm \n" + e.toString()));
            FirebaseCrash.report(new Exception("BankForm \n" + e.toString()));
        }
    }

    private void updateReturnRequest() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        String url = null;
        // The staging flag picks the base URL. The same flag picks the Token header in getHeaders,
        // so the URL and token always match.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            url = ApiUrls.BASE_URL_STAGING + "user/returns/" + returnId;
        } else {
            url = "https://api.store.example/api/v1/user/returns/" + returnId;
        }


        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
                url,
                mMainObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("response", response.toString());
                        onRequestUpdateSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onRequestUpdateFailed(volleyError);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();

                header.put("Device-ID", NetworkUtil.getDeviceId(BankFormActivity.this));

                if (new SharedPreferencesManager(BankFormActivity.this).getStagingApkTest()) {
                    header.put("Token", getString(R.string.staging_token));
                } else {
                    header.put("Token", getString(R.string.token));
                }

                try {
                    JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");


                    header.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    header.put("Client", head.getJSONArray("Client").get(0).toString());
                    header.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    header.put("Uid", head.getJSONArray("Uid").get(0).toString());
                    header.put("app_source", NetworkUtil.getSource());
                    header.put("app_version", NetworkUtil.getAppVersion());
                    header.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(0, "BankForm", "Creating headers", e);
                    Crashlytics.logException(new Throwable("BankForm \n" + e.toString()));
                    FirebaseCrash.report(new Exception("BankForm \n" + e.toString()));
                }
                Logger.d("Volley", header.toString());
                return header;
            }
        };

        // 15000 ms timeout with 0 retries, so Volley never resends the PUT after a timeout; the
        // error listener is called instead.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(jsonObjectRequest);


    }

    private void onRequestUpdateSuccess(JSONObject response) {

        Toast.makeText(this, "Bank Details saved successfully", Toast.LENGTH_LONG).show();
        Logger.d("Response is ", response.toString());


        // Clears queued animations before leaving, so nothing from the form transition runs
        // afterwards.
        mAnimationSet.reset();
        redirectUser();

    }


    private void onRequestUpdateFailed(VolleyError error) {
        // Drops earlier animations, then queues a fade-out of the progress wheel and a fade-in of
        // the form, so the user can correct the input and try again.
        mAnimationSet.reset();

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mbankFormLL));

        // Stays 0 when there is no networkResponse, as with a timeout or no connection. The 422
        // check then fails, and the choice falls to NetworkError or the generic server message.
        int statusCode = 0;
        try {
            statusCode = error.networkResponse.statusCode;
        }
        catch (Exception e){
            e.printStackTrace();
            CrashReportManager.logException(0, "BankForm", "Status code null from Volley", e);
            Crashlytics.logException(new Throwable("BankForm Status code null from volley\n" + e.toString()));
            FirebaseCrash.report(new Exception("BankForm Status code null from volley\n" + e.toString()));
        }
        // 422 means the server rejected the values, so the user is asked to correct them rather
        // than retry.
        if (statusCode == 422) {
            String msg = "Please fill in correct details";
            Utils.showSnackBar(msg, BankFormActivity.this, 0);
        } else if (error instanceof NetworkError) {
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(
                    R.string.internal_server_error) + ", please try again", Toast.LENGTH_LONG).show();
        }
    }

    private void showSomeErrorOccurred() {
        showSnackBar("Some Error Occured");
        mProgressWheelLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.VISIBLE);
    }

    /**
     * Also switches the branch input back to the spinner layout, hiding the typed-branch field.
     */
    private void clearAllFields() {
        branchName.setText("");
        ifscCode.setText("");
        accName.setText("");
        accNumber.setText("");
        mbranchNameTextInputLayout.setVisibility(View.GONE);
        mbranchesLayout.setVisibility(View.VISIBLE);
    }


    private void showDataFromUserView() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(minfoText));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(muserInput));

    }

    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);

    }

    /**
     * Checks run in order: bank, branch, IFSC present, holder name, account number, IFSC format.
     * Only the first failure is shown, and the other layouts' errors are cleared so that a single
     * message is visible. Example: an empty holder name with an IFSC of "ABCD0123456" marks only
     * the name field.
     */
    private void updateBankDetails() {
        String code = ifscCode.getText().toString();
        Boolean stringError = false;
        // Only indexes 0 to 3 are tested. "ABCD0123456" passes; "1BCD0123456" sets stringError.
        for (int i = 0; i < code.length(); i++) {
            if (i < 4) {
                Character a = code.charAt(i);
                if (!Character.isLetter(a))
                    stringError = true;
            }
        }

        // When the bank text field is hidden, the spinner value in bankName is used, and the
        // placeholder "Select a bank" counts as empty.
        if (!mBankNameTextInputLayout.isShown() && (bankName.trim().length() <= 0 || bankName.equalsIgnoreCase("Select a bank"))) {
            showSnackBar("Please enter bank Name");
        } else if (mBankNameTextInputLayout.isShown() && bankNameEditText.getText().toString().trim().length() <= 0) {
            mBankNameTextInputLayout.setErrorEnabled(true);
            mBankNameTextInputLayout.setError("Enter Bank Name");

            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
        }
        else if (!mbranchNameTextInputLayout.isShown() && (selectedBranchName.trim().length() <= 0
                || selectedBranchName.equalsIgnoreCase("Select a bank")|| selectedBranchName.equalsIgnoreCase(""))) {
            showSnackBar("Please Select branch Name");
        } else if (mbranchNameTextInputLayout.isShown() && branchName.getText().toString().trim().length() <= 0) {
            mbranchNameTextInputLayout.setError("Enter branch name");
            mbranchNameTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
        } else if (ifscCode.getText().toString().trim().length() <= 0) {
            mifscTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setError("Enter IFSC code");
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);

        } else if (accName.getText().toString().trim().length() <= 0) {
            mnameTextInputLayout.setError("Enter Account Holder's name");
            mnameTextInputLayout.setErrorEnabled(true);
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);

        } else if (accNumber.getText().toString().trim().length() <= 0) {
            maccNumberTextInputLayout.setError("Enter Account number");
            maccNumberTextInputLayout.setErrorEnabled(true);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);

        } else if (code.length() >= 11 && !stringError && regexValidation(code, "^[a-zA-Z0-9]*$")) {
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);

            // The visible input decides which branch value is sent: the spinner choice, or the
            // typed name.
            if(!mbranchNameTextInputLayout.isShown()){
                branchNameToSend = selectedBranchName;
            } else {
                branchNameToSend = branchName.getText().toString();
            }

            // Indeterminate and not cancelable, so a back press does not dismiss it.
            mProgressDialog = ProgressDialog.show(BankFormActivity.this, "Saving Bank Details.", "Please Wait", true, false);


        } else {
            String msg;
            // The message follows the first rule that fails, in order: length, the first four
            // letters, then characters allowed.
            if (code.length() < 11)
                msg = "IFSC Code should be 11 digits";
            else if (stringError)
                msg = "First four character of IFSC code should be alphabets";
            else
                msg = "Only numbers and alphabets are allowed";

            mifscTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setError(msg);

            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);
            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
        }

    }


    /**
     * Applies the same three IFSC rules as updateBankDetails to ifscCode1. A valid code swaps the
     * input view for the progress wheel. An empty field and a field that is not bound get separate
     * snackbar messages.
     */
    private void getBankDetailsFromAPI() {
        if (ifscCode1 != null && !ifscCode1.getText().toString().equalsIgnoreCase("")) {

            String code = ifscCode1.getText().toString();
            Boolean stringError = false;
            for (int i = 0; i < code.length(); i++) {
                if (i < 4) {
                    Character a = code.charAt(i);
                    if (!Character.isLetter(a))
                        stringError = true;
                }
            }

            if (code.length() >= 11 && !stringError && regexValidation(code, "^[a-zA-Z0-9]*$")) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(muserInput));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));


            } else {
                String msg;
                if (code.length() < 11)
                    msg = "IFSC Code should be 11 digits";
                else if (stringError)
                    msg = "First four character of IFSC code should be alphabets";
                else
                    msg = "Only numbers and alphabets are allowed";
                showSnackBar(msg);
            }
        } else if (ifscCode1 != null && ifscCode1.getText().toString().equalsIgnoreCase("")) {
            showSnackBar("Please enter IFSC Code");
        } else {
            showSnackBar("Some error occurred");
        }

    }

    /**
     * Hides the user input and shows the progress wheel, the same transition as a valid IFSC
     * lookup.
     */
    private void enterBankManually() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(muserInput));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

    }

    private void showSnackBar(String msg) {
        // Anchored on the content root so it shows whatever layout is on screen. A null listener
        // leaves the action without a click handler.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_grey));
        snackbar.show();

    }

    /**
     * The pattern is compiled on each call. matches() needs the whole string to fit, and
     * "^[a-zA-Z0-9]*$" also accepts an empty string; the callers reject empty codes before this
     * runs.
     */
    private boolean regexValidation(String text, String regexPattern) {
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }


    private void dismissSpinner() {
        // Uses the framework fragment manager, not the support one that holds RefundFragment, and
        // removes the fragment tagged "TAG" only if it is attached.
        android.app.Fragment prev = getFragmentManager().findFragmentByTag("TAG");
        if (prev != null && prev.isAdded()) {
            getFragmentManager().beginTransaction().remove(prev).commit();
        }
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause and before state is saved, so committing the removal here does
        // not fall after onSaveInstanceState.
        dismissSpinner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
