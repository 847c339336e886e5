/*
 * Builds a settings screen in a support-library fragment, binding rows of one inflated layout to
 * click handlers and to values kept in SharedPreferencesManager. After the view is created,
 * initViews wires each section. RippleView rows report to onComplete, while the testing views and
 * buttons report to onClick; both dispatch on the view id. Most row handlers send an analytics
 * event through EventManager and then open a web page, share flow, dialog or store helper, with
 * web addresses read from remote config. A testing section, shown according to two boolean
 * resources, toggles stored test flags, saves a server address and a country code, and can restart
 * the app from its splash screen.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.WebViewActivity;

import java.util.HashMap;

/**
 * Listens in two ways: RippleView rows call onComplete when their ripple finishes, and the plain
 * testing views and save buttons call onClick.
 */
public class SettingsFragment extends Fragment implements RippleView.OnRippleCompleteListener, View.OnClickListener {
    TextView mBuildNumberTextView;
    RippleView mPrivacyPolicyRippleView, mTermsServiceRippleView;

    CheckBox mShowNotificationCheckBox, mStagingCheckbox, mUsCheckBox;
    RippleView mRateUsRippleView, mContactUsRippleView, mShareAndEarnRippleView, mShareAppRippleView, mFeedBackRippleView, mUpdateAppRippleView, mNeedHelpRippleView;

    private static final String TAG = SettingsFragment.class.getSimpleName();
    RippleView mShowNotificationRippleView;
    /**
     * Set in onViewCreated, so it is null until the view exists; setUserVisibleHint checks for
     * that before using it.
     */
    SharedPreferencesManager mSharedPreferencesManager;

    EditText mIpEditText, mCcEditText;
    Button mSaveIpButton, mSaveCcButton;
    RelativeLayout mTestingRLL;
    /**
     * Containers of the testing section; initTestingView decides from the two resource flags which
     * of them stay visible.
     */
    LinearLayout mTestActivityLayout, mStagingLL, mUsLL, mIpLL, mCcLL;
    Button mTestButton;
    TextView mTestActivityNameTextView;
    private boolean showUpdate;
    Boolean shareAppClicked = false;

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments, so its state
     * comes from preferences and the layout.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initViews, because the notification and testing sections read stored
        // values from this manager while binding.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        initViews(view);
    }

    private void initViews(View view) {
        initSupportView(view);
        initLoveView(view);
        initInfoView(view);
        initNotificationsView(view);
        initTestingView(view);
    }

    private void initTestingView(View view) {
        mTestingRLL = (RelativeLayout) view.findViewById(R.id.testingRLL);
        mStagingLL = (LinearLayout) view.findViewById(R.id.stagingLL);
        mUsLL = (LinearLayout) view.findViewById(R.id.usLL);

        mStagingCheckbox = (CheckBox) view.findViewById(R.id.stagingCheckbox);
        mUsCheckBox = (CheckBox) view.findViewById(R.id.usCheckbox);

        // The row layouts and their checkboxes all get this fragment as click listener, so onClick
        // has a case for each of the four ids.
        mStagingLL.setOnClickListener(this);
        mUsLL.setOnClickListener(this);
        mStagingCheckbox.setOnClickListener(this);
        mUsCheckBox.setOnClickListener(this);

        boolean testForStaging = getResources().getBoolean(R.bool.test_for_staging);
        boolean testForUS = getResources().getBoolean(R.bool.test_for_US);

        // Both flags false hides the whole testing block; staging true with US false hides only
        // the US row; staging false with US true hides only the staging row; both true leaves
        // every row visible.
        if (!testForStaging && !testForUS) mTestingRLL.setVisibility(View.GONE);
        else if (!testForUS) mUsLL.setVisibility(View.GONE);
        else if (!testForStaging) mStagingLL.setVisibility(View.GONE);

        // The checkboxes only mirror the stored flags here; changes go through startStagingTesting
        // and startUsTesting, which flip the stored value first.
        if (mSharedPreferencesManager.getStagingApkTest()) mStagingCheckbox.setChecked(true);
        else mStagingCheckbox.setChecked(false);

        if (mSharedPreferencesManager.getUsApkTest()) mUsCheckBox.setChecked(true);
        else mUsCheckBox.setChecked(false);

        // Both text fields start from the saved values, so reopening the screen shows what the
        // matching save button last stored.
        mIpEditText = (EditText) view.findViewById(R.id.ipEditText);
        mIpEditText.setText(mSharedPreferencesManager.getServerIp());
        mSaveIpButton = (Button) view.findViewById(R.id.saveIpButton);
        mSaveIpButton.setOnClickListener(this);

        mCcEditText = (EditText) view.findViewById(R.id.ccEditText);
        mCcEditText.setText(mSharedPreferencesManager.getCountryCode());
        mSaveCcButton = (Button) view.findViewById(R.id.saveCcButton);
        mSaveCcButton.setOnClickListener(this);

        mTestActivityLayout = (LinearLayout) view.findViewById(R.id.test_activity_layout);
        // The test activity row is hidden regardless of the resource flags.
        mTestActivityLayout.setVisibility(View.GONE);
    }

    private void onTestActivityClicked() {
        String returnSuccessResponse = getTestResponse();
        Gson gson = new Gson();
        ReturnSuccess returnSuccess = gson.fromJson(returnSuccessResponse, ReturnSuccess.class);
        Intent intent = new Intent(getActivity(), ReturnSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Return Success", returnSuccess);
        getActivity().startActivity(intent);
    }

    private String getTestResponse() {
        String returnSuccessResponse = "{\n" +
                " \"id\": 70,\n" +
                " \"success_msg\": [\n" +
                "   \"Your return request has been received successfully.\",\n" +
                "   \"To avail the refund amount or for replacement, kindly ship the product to the address mentioned in the email. Ensure item is unused, unwashed and has all original tags with which it was shipped.\",\n" +
                "   \"As soon as you have shipped the product, go to the 'Pennding Returns' tab in 'My Orders or Purchases' section.\",\n" +
                "   \"In 'Pending Returns' tab, fill the 'Courier Company' and 'Tracking Number' with which you have shipped your product.\",\n" +
                "   \"Incase of damaged / wrong product, images uploaded by you will be verified first. Please wait till your uploaded images is approved by our Support team.\",\n" +
                "   \"You can check your Return request status in 'Pending Returns' tab.\",\n" +
                "   \"Your return request has been received successfully.\",\n" +
                "   \"As soon as you have shipped the product, go to the 'Pennding Returns' tab in 'My Orders or Purchases' section.\",\n" +
                "   \"In 'Pending Returns' tab, fill the 'Courier Company' and 'Tracking Number' with which you have shipped your product.\",\n" +
                "   \"Incase of damaged / wrong product, images uploaded by you will be verified first. Please wait till your uploaded images is approved by our Support team.\",\n" +
                "   \"You can check your Return request status in 'Pending Returns' tab.\"\n" +
                " ]\n" +
                "}";
        return returnSuccessResponse;
    }

    private void showNewAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        TextView messageTextView = new TextView(getActivity());
        messageTextView.setText("Not this one, You have to enter the shipping details of product shipped by YOU.");
        messageTextView.setTextSize(17.0f);
        messageTextView.setPadding(75, 75, 75, 25);
        messageTextView.setLineSpacing(0.5f, 1.5f);

        alertDialogBuilder.setTitle("Invalid Shipping Details");
        alertDialogBuilder.setView(messageTextView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void initNotificationsView(View view) {
        mShowNotificationRippleView = (RippleView) view.findViewById(R.id.showNotificationRippleView);
        mShowNotificationCheckBox = (CheckBox) view.findViewById(R.id.showNotificationCheckBox);
        // The checkbox starts from the stored preference, but the listener sits on the RippleView
        // row, and toggleShowNotifications keeps the box and the preference in step.
        mShowNotificationCheckBox.setChecked(mSharedPreferencesManager.getShowNotifications());
        mShowNotificationRippleView.setOnRippleCompleteListener(this);
    }

    private void initSupportView(View view) {
        mNeedHelpRippleView = (RippleView) view.findViewById(R.id.needHelpRippleView);
        mFeedBackRippleView = (RippleView) view.findViewById(R.id.feedbackRippleView);
        mContactUsRippleView = (RippleView) view.findViewById(R.id.contactUsRippleView);
        mNeedHelpRippleView.setOnRippleCompleteListener(this);
        mFeedBackRippleView.setOnRippleCompleteListener(this);
        mContactUsRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This callback can arrive before onViewCreated, while the manager and views are still
        // null, which is why both are checked. It only ever shows the update row; nothing in this
        // class hides it again.
        if (isVisibleToUser) {
            Logger.d("Settings is :", " Visible to user");
            if (mSharedPreferencesManager != null && mSharedPreferencesManager.getShowUpdate())
                if (mUpdateAppRippleView != null) mUpdateAppRippleView.setVisibility(View.VISIBLE);
        }
    }

    private void initLoveView(View view) {
        mRateUsRippleView = (RippleView) view.findViewById(R.id.rateUsRippleView);
        mShareAppRippleView = (RippleView) view.findViewById(R.id.shareAppRippleView);
        mUpdateAppRippleView = (RippleView) view.findViewById(R.id.updateAppRippleView);
        mShareAndEarnRippleView = (RippleView) view.findViewById(R.id.shareAppAndEarnRippleView);
        mRateUsRippleView.setOnRippleCompleteListener(this);
        mShareAppRippleView.setOnRippleCompleteListener(this);
        mShareAndEarnRippleView.setOnRippleCompleteListener(this);
        mUpdateAppRippleView.setOnRippleCompleteListener(this);
    }

    private void initInfoView(View view) {
        mBuildNumberTextView = (TextView) view.findViewById(R.id.buildNumberTextView);
        mPrivacyPolicyRippleView = (RippleView) view.findViewById(R.id.privacyPolicyRippleView);
        mTermsServiceRippleView = (RippleView) view.findViewById(R.id.termsServiceRippleView);
        // The build number label shows this fixed string rather than a value read from the
        // package.
        String versionName = "0.57.2";
        mBuildNumberTextView.setText("" + versionName);
        mPrivacyPolicyRippleView.setOnRippleCompleteListener(this);
        mTermsServiceRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatches on the id of the RippleView that finished; an id without a case is ignored.
        // The contact, privacy and terms cases each put a remote-config address under the "url"
        // key, which openWebView passes on to WebViewActivity.
        switch (rippleView.getId()) {

            case R.id.shareAppRippleView:
                tagShareAppClicked();
                Utils.shareAppByBranch(getActivity());
                break;

            case R.id.showNotificationRippleView:
                toggleShowNotifications();
                // Runs after the toggle, so the event records the new checked state; an unchecked
                // box before the tap gives "true".
                tagShowNotificationsClicked();
                break;

            case R.id.needHelpRippleView:
                onNeedHelpClicked();
                break;

            case R.id.contactUsRippleView:
                tagContactUsClicked();
                Bundle contactBundle = new Bundle();
                contactBundle.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.CONTACT_US_URL));
                openWebView(contactBundle);
                break;

            case R.id.feedbackRippleView:
                // The feedback event is sent later, only when a subject is picked in the dialog;
                // cancelling sends nothing.
                showAlert();
                break;

            case R.id.rateUsRippleView:
                showRateNowFragment();
                break;

            case R.id.shareAppAndEarnRippleView:
                shareApp();
                break;

            case R.id.updateAppRippleView:
                // The update row calls the same helper used to rate the app, and its event is
                // tagged after that call.
                Utils.rateTheApp(getActivity());
                tagUpdateAppClicked();
                break;

            case R.id.privacyPolicyRippleView:
                tagPrivacyPolicyClicked();
                Bundle privacyBundle = new Bundle();
                privacyBundle.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.PRIVACY_POLICY_URL));
                openWebView(privacyBundle);
                break;

            case R.id.termsServiceRippleView:
                tagTermsServiceClicked();
                Bundle termsBundle = new Bundle();
                termsBundle.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.TERMS_SERVICE_URL));
                openWebView(termsBundle);
                break;


        }
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Adapter positions follow the order of the add calls, so which in the item listener maps
        // straight to a subject: tapping the third row gives which 2 and the subject "Return
        // Status".
        final ArrayAdapter<String> subjectArray = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        subjectArray.add("App feedback");
        subjectArray.add("Order Status");
        subjectArray.add("Return Status");
        subjectArray.add("Suggest App feature");
        subjectArray.add("Other");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(subjectArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first; the chosen subject is then passed both to the
                // feedback helper and to the event as its "type" field.
                dialog.dismiss();

                Utils.sendFeedback(getActivity(), subjectArray.getItem(which));
                tagSendFeedBackClicked(subjectArray.getItem(which));
            }
        });

        builder.show();
    }

    private void shareApp() {
        tagShareAndEarnClicked();
        Utils.shareAppUs(getActivity());
    }

    /**
     * Each tag method has the same shape: a new map holding the email id key and value supplied by
     * EventManager, plus any extra fields, sent under a fixed event name.
     */
    private void tagShareAndEarnClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Share and Earn Clicked", map);
    }

    private void tagContactUsClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Contact Us Clicked", map);
    }

    /**
     * Decides the new value from the checkbox, not from the preference, then writes the opposite
     * to both; a checked box becomes unchecked and false is stored.
     */
    private void toggleShowNotifications() {
        if (mShowNotificationCheckBox.isChecked()) {
            mShowNotificationCheckBox.setChecked(false);
            mSharedPreferencesManager.setShowNotifications(false);
        } else {
            mShowNotificationCheckBox.setChecked(true);
            mSharedPreferencesManager.setShowNotifications(true);
        }
    }

    private void tagShowNotificationsClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Show Notifications", String.valueOf(mShowNotificationCheckBox.isChecked()));
        EventManager.tagEvent("Show Notifications Clicked", map);
    }

    private void showRateNowFragment() {
        // Shown through the activity's platform fragment manager with an empty tag, and the stored
        // rate-or-feedback flag is cleared right after showing.
        RateUsOrGiveFeedbackDialogFragment rateUsOrGiveFeedbackDialogFragment = RateUsOrGiveFeedbackDialogFragment.newInstance("From App");
        rateUsOrGiveFeedbackDialogFragment.show(getActivity().getFragmentManager(), "");
        mSharedPreferencesManager.setRateOrFeedbackToShow(false);
    }

    /**
     * Copies every bundle entry into the intent extras; the callers here each supply a single
     * "url" entry.
     */
    private void openWebView(Bundle bundle) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void tagSendFeedBackClicked(String item) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("type", item);
        EventManager.tagEvent("Send Feedback Clicked", map);
    }

    private void onNeedHelpClicked() {
        tagNeedHelpClicked();
        Bundle privacyBundle = new Bundle();
        // Uses the same "url" key as the other web pages, with the address read from remote config
        // under the FAQ key.
        privacyBundle.putString("url", FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.FAQ_URL));
        openWebView(privacyBundle);
    }

    private void tagShareAppClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Share App Clicked", map);
    }

    private void tagPrivacyPolicyClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Privacy Policy Clicked", map);
    }

    private void tagTermsServiceClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Terms and Conditions Clicked", map);
    }

    private void tagNeedHelpClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Need Help Clicked", map);
    }
     private void tagUpdateAppClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Update App Clicked", map);
    }

    @Override
    public void onClick(View v) {
        // Each pair of cases runs the same toggle, so a tap on a row and a tap on its checkbox
        // both give one flip of the stored flag.
        switch (v.getId()) {
            case R.id.stagingLL:
                startStagingTesting();
                break;
            case R.id.stagingCheckbox:
                startStagingTesting();
                break;
            case R.id.usLL:
                startUsTesting();
                break;
            case R.id.usCheckbox:
                startUsTesting();
                break;
            case R.id.saveIpButton:
                saveTestServerIp();
                break;
            case R.id.saveCcButton:
                saveTestCountryCode();
                break;
        }
    }

    /**
     * Both save methods pass the field text as typed, with no trimming or checks; they store
     * nothing else and do not restart the app.
     */
    private void saveTestCountryCode() {
        String countryCode = mCcEditText.getText().toString();
        mSharedPreferencesManager.setCountryCode(countryCode);
    }

    private void saveTestServerIp() {
        String ipAddress = mIpEditText.getText().toString();
        mSharedPreferencesManager.setServerIp(ipAddress);
    }

    private void startStagingTesting() {
        // Flips the stored flag first, then sets the checkbox from storage, so the box matches
        // storage whether the tap came from the row or from the box. With stored false, the flag
        // becomes true and the box ends checked, even though a direct tap had already checked it.
        mSharedPreferencesManager.setStagingApkTest(!mSharedPreferencesManager.getStagingApkTest());
        mStagingCheckbox.setChecked(mSharedPreferencesManager.getStagingApkTest());
        // Opens the splash screen with CLEAR_TOP and finishes the current activity, so the app
        // starts over from its splash screen with the new flag already stored.
        Intent restartApp = new Intent(getActivity(), SplashActivity.class);
        restartApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartApp);
        getActivity().finish();
    }

    /**
     * Uses the same flip-and-sync steps as the staging toggle but does not restart, so the new
     * value takes effect only where it is next read.
     */
    private void startUsTesting() {
        mSharedPreferencesManager.setUsApkTest(!mSharedPreferencesManager.getUsApkTest());
        mUsCheckBox.setChecked(mSharedPreferencesManager.getUsApkTest());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds one fixed string entry before the superclass saves its own state; nothing in this
        // class reads it back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


}
