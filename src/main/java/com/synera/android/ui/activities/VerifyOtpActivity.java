/*
 * Runs the one-time-code step: it asks the backend to text a code to the billing phone and then
 * checks the code the user types. onCreate lays out the views and sends the first request at once
 * with resend false; the resend link sends it again with resend true. Each send disables that link
 * for a 30-second countdown, which closeTimer can end early. Both requests build the same headers
 * from the stored login response and run through async helpers that call back into the matching
 * Success or Failed method. A confirmed code sets RESULT_OK and closes the screen.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SendOtpAsync;
import com.synera.android.async.VerifyOtpAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOtpActivity extends BaseMenuActivity implements RippleView.OnRippleCompleteListener,
        View.OnClickListener, SendOtpAsync.SendOtpLoader, VerifyOtpAsync.VerifyOtpLoader {

    public static final int REQUEST_CODE = 420;
    /**
     * Prefixes every crash report this class sends, so those reports can be traced back to this
     * screen.
     */
    private static final String TAG = VerifyOtpActivity.class.getSimpleName();
    TextView mAutoOtpInfo;
    TextView mOtpInfo;
    EditText mOtpEditText;
    RippleView mVerifyOtpRippleView;
    Button mVerifyOtp;
    Button mResendOtpLink;
    TextView mPhoneNumber;
    ImageButton mBackButton;
    ProgressDialog mProgressDialog;
    SharedPreferencesManager mAppSharedPrefs;
    /**
     * Holds the running resend countdown, or null once closeTimer has cancelled it; each call to
     * requestOtp replaces it.
     */
    private CountDownTimer mResendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        // Must be created before requestOtp runs, because building the request headers reads the
        // stored login response from it.
        mAppSharedPrefs = new SharedPreferencesManager(this);
        initView();
        requestOtp(false);
    }

    private void initView() {
        mAutoOtpInfo = (TextView) findViewById(R.id.auto_otp_information);
        mOtpInfo = (TextView) findViewById(R.id.otp_information);
        mOtpEditText = (EditText) findViewById(R.id.otp_edit_text);
        mVerifyOtpRippleView = (RippleView) findViewById(R.id.verify_otp_rippleview);
        mVerifyOtp = (Button) findViewById(R.id.otp_verify_button);
        mResendOtpLink = (Button) findViewById(R.id.otp_resend_link);
        mPhoneNumber = (TextView) findViewById(R.id.phone_number);
        mBackButton = (ImageButton) findViewById(R.id.back_button);

        // The bold-italic span starts at index 4, just past "for ", so only the number is styled;
        // with "for 5551234" the span covers indexes 4 to 11. When the phone is empty the span is
        // zero-length.
        String forNumber = "for " + getPhoneNumber();
        Spannable boldNumber = new SpannableString(forNumber);
        boldNumber.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 4, boldNumber.length(), 0);
        mPhoneNumber.setText(boldNumber);
        // The automatic-code hint is always hidden here, and the resend link is shown, although it
        // stays disabled until the first countdown ends.
        mAutoOtpInfo.setVisibility(View.GONE);
        mResendOtpLink.setOnClickListener(this);
        mResendOtpLink.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVerifyOtpRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Reads the phone from the billing address. Any exception, such as an absent address, hides
     * the number view, reports to both crash services and returns an empty string, so the screen
     * still opens.
     */
    private String getPhoneNumber() {
        String phone;
        try {
            phone = AddressUtil.getBillingAddress().getPhone();
        } catch (Exception e) {
            mPhoneNumber.setVisibility(View.GONE);
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available " + e.getMessage()));
            FirebaseCrash.report(new Exception("Billing or shipping address not available " + e.getMessage()));
            phone = "";
        }
        return phone;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.verify_otp_rippleview:
                String otp_code = mOtpEditText.getText().toString();
                // Only an empty field is rejected; a code of spaces is still sent to the server.
                if (!otp_code.equalsIgnoreCase("")) {
                    // The connectivity check happens before verifyOtp, so no progress dialog
                    // appears when the device is offline.
                    if (Utils.isNetworkAvailable(this)) {
                        verifyOtp(otp_code);
                    } else {
                        Utils.showSnackbar(getResources().getString(R.string.no_internet), this);
                    }
                } else {
                    Toast.makeText(this, "OTP field cannot be blank", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.otp_resend_link:
                if (Utils.isNetworkAvailable(this)) {
                    // A resend request is sent with the flag true, so the server can tell it apart
                    // from the first request made in onCreate.
                    requestOtp(true);
                } else {
                    Utils.showSnackbar(getResources().getString(R.string.no_internet), this);
                }
                break;
        }
    }

    @Override
    public void requestOtp(Boolean isResend) {
        // The link is disabled before the countdown starts, so the user cannot fire a second
        // request while one is pending; only onFinish enables it again.
        mResendOtpLink.setEnabled(false);
        mResendTimer = new CountDownTimer(30000, 1000) {

            // Shows whole seconds left by integer division, so 29400 ms remaining displays as 29.
            public void onTick(long millisUntilFinished) {
                String time = mResendOtpLink.getContext().getString(R.string.resend_otp_in, String.valueOf(millisUntilFinished / 1000));
                Spannable t = new SpannableString(time);
                t.setSpan(new UnderlineSpan(), 0, t.length(), 0);
                mResendOtpLink.setText(t);
            }

            // Runs when the 30 seconds pass, and also by hand from closeTimer; it restores the
            // plain underlined label and enables the link.
            public void onFinish() {
                String time = mResendOtpLink.getContext().getString(R.string.resend_otp);
                Spannable t = new SpannableString(time);
                t.setSpan(new UnderlineSpan(), 0, t.length(), 0);
                mResendOtpLink.setVisibility(View.VISIBLE);
                mResendOtpLink.setEnabled(true);
                mResendOtpLink.setText(t);
            }
        }.start();
        SendOtpAsync sendOtpAsync = new SendOtpAsync(VerifyOtpActivity.this);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(VerifyOtpActivity.this));
        Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(VerifyOtpActivity.this));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());
        headerMap.put("Sub-App", EventManager.SUB_APP);
        // The four session headers are read from the first element of each array under "mHeaders"
        // in the saved login JSON. If a key is missing, parsing stops there, the later headers are
        // skipped, and the request still goes out with whatever was added.
        try {
            JSONObject head = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
            Logger.v("", "Token-Type: " + head.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            Logger.v("", "Uid: " + head.getJSONArray("Uid").get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }

        JSONObject body = null;
        try {
            // body is set before anything that can throw, so if reading the billing id fails the
            // request carries an empty JSON object with no "cart" entry.
            body = new JSONObject();
            JSONObject otpDetails = new JSONObject();
            otpDetails.put("address_id", AddressUtil.getBilling_id());
            // The flag is sent as the text "true" or "false", not as a JSON boolean.
            otpDetails.put("resend", String.valueOf(isResend));
            body.put("cart", otpDetails);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error Creating Body for Send OTP request\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Error Creating Body for Send OTP request\n" + e.toString()));
        }

        String url = "https://api.storefront.example/api/v1/user/cart/generate_otp";

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setHeaders(headerMap)
                .setBodyJson(body)
                .build();

        sendOtpAsync.executeTask(request);
    }

    @Override
    public void requestOtpSuccess(Response response) {
        // Only a 200 response is read; any other code reaching this callback shows nothing. A
        // missing, null or false "otp_sent" prompts the user to check the contact number.
        if (response.getResponseCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                if (!jsonObject.has("otp_sent") || jsonObject.isNull("otp_sent") || !jsonObject.getBoolean("otp_sent")) {
                    Utils.showSnackbar("Please Check Your Contact Number.", VerifyOtpActivity.this);
                } else {
                    Utils.showSnackbar("You will receive a Text Message soon", VerifyOtpActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error generating JSON object from response\n" + response.getBody() + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Error generating JSON object from response\n" + response.getBody() + "\n" + e.toString()));

            }
        }
    }

    @Override
    public void requestOtpFailed(Response response) {
        // Code 0 marks a request that never reached the server. Only in that case is the countdown
        // ended early, so the user can retry at once; after a 500 or other error the link stays
        // locked until the 30 seconds pass.
        if (response.getResponseCode() == 0) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            closeTimer();
        } else if (response.getResponseCode() == 500) {
            Toast.makeText(this, "Server Error, Please Try Again.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void verifyOtp(String otp) {
        Utils.hideSoftKeyboard(this, mOtpEditText);
        // The dialog is indeterminate and can be cancelled by the user. Both verify callbacks and
        // onDestroy dismiss it only if it is still showing, so an earlier cancel does no harm.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.verifying_otp), true);
        mProgressDialog.setCancelable(true);
        VerifyOtpAsync verifyOtpAsync = new VerifyOtpAsync(VerifyOtpActivity.this);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(VerifyOtpActivity.this));
        Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(VerifyOtpActivity.this));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());
        headerMap.put("Sub-App", EventManager.SUB_APP);
        // Headers are built the same way as in requestOtp, with the same fallback when the stored
        // login JSON lacks a key.
        try {
            JSONObject head = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
            Logger.v("", "Token-Type: " + head.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            Logger.v("", "Uid: " + head.getJSONArray("Uid").get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }

        JSONObject body = null;
        try {
            body = new JSONObject();
            JSONObject otpDetails = new JSONObject();
            // The code goes to the server exactly as typed, wrapped under "cart", with no trimming
            // or format check.
            otpDetails.put("otp", otp);
            body.put("cart", otpDetails);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Error Creating Body for Verify OTP request\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Error Creating Body for Verify OTP request\n" + e.toString()));
        }

        String url = "https://api.storefront.example/api/v1/user/cart/verify_otp";

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setHeaders(headerMap)
                .setBodyJson(body)
                .build();

        verifyOtpAsync.executeTask(request);
    }

    @Override
    public void verifyOtpSuccess(Response response) {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response.getResponseCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                // Only an explicit true "verified" value ends the screen with RESULT_OK. A
                // missing, null or false value leaves the screen open with no message.
                if (jsonObject.has("verified") && !jsonObject.isNull("verified") && jsonObject.getBoolean("verified")) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating JSON from Response\n" + response.getBody() + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Error creating JSON from Response\n" + response.getBody() + "\n" + e.toString()));
            }
        }
    }

    @Override
    public void verifyOtpFailed(Response response) {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Code 0 is shown as a connection problem; every other failure code is shown as a wrong
        // code.
        if (response.getResponseCode() == 0) {
            Utils.showSnackbar("OTP not verified, Please Check the Internet Connection", this);
        } else {
            Utils.showSnackbar("OTP not verified, please recheck OTP received", this);
        }
    }

    /**
     * cancel stops further ticks, but it does not call onFinish, so onFinish is called by hand to
     * restore the label and enable the link. Setting the field to null makes a second call, such
     * as from onDestroy after a network failure, do nothing.
     */
    private void closeTimer() {
        if (mResendTimer != null) {
            mResendTimer.cancel();
            mResendTimer.onFinish();
            mResendTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, and the timer is cancelled so
        // its ticks no longer touch the views of a destroyed screen.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        closeTimer();
        super.onDestroy();
    }
}
