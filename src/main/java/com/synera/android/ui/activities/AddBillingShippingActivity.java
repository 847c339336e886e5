/*
 * onClick reads all seven fields in order and stops at the first blank one. Otherwise it builds
 * the JSON body and posts it in a CoreAsync task off the main thread. onAddressSaved then handles
 * the answer on completion. A connection failure is turned into an empty Response with code 0,
 * which the screen reports as no internet. Other errors show the server's 422 message or a generic
 * error.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CoreAsync;
import com.synera.android.models.address.Address;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The address form. The typed address is added to the user's addresses on the server (POST
 * user/addresses, which answers with the saved address); it then becomes the billing and shipping
 * address and the stored list's ship address, and the screen closes with RESULT_OK.
 */
public class AddBillingShippingActivity extends BaseMenuActivity {

    /**
     * An absolute address, not built with NetworkUtil.getRequestUrl, so the staging switch does
     * not change it. Only the SERVER_PROPERTY override applied in ApiClient redirects it.
     */
    private static final String URL = "https://api.storefront.example/api/v1/user/addresses";
    /**
     * The address keys of the request, in the order of the form's fields.
     */
    private static final String[] KEYS = {"name", "street_address", "city", "state", "country", "pincode", "phone"};
    /**
     * Must stay index-aligned with KEYS, because FIELDS[i] is read into KEYS[i]. For example,
     * index 5 reads R.id.address_pincode into pincode.
     */
    private static final int[] FIELDS = {R.id.address_name, R.id.address_street, R.id.address_city, R.id.address_state,
            R.id.address_country, R.id.address_pincode, R.id.address_phone};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_billing_shipping);
        initToolbar();
        setTitle(R.string.address_add_new);
        // The activity itself is the listener, and onClick treats every click as a press of this
        // save button.
        findViewById(R.id.save_address_button).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating menu_base, so this screen shows the back arrow but no
        // cart entry.
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onClick(View v) {
        JSONObject address = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
                // A field that is empty or only spaces stops the save with a snackbar. Nothing is
                // sent, and the values read so far are dropped.
                if (TextUtils.isEmpty(value)) {
                    Utils.showSnackbar(getString(R.string.address_fill_all), this);
                    return;
                }
                address.put(KEYS[i], value);
            }
            // Wraps the fields as {"address": {"name": ..., "street_address": ..., ...}}.
            saveAddress(new JSONObject().put("address", address));
        } catch (JSONException e) {
            Utils.showSnackbar(getString(R.string.something_went_wrong), this);
        }
    }

    private void saveAddress(JSONObject body) {
        Request request = new Request.RequestBuilder(URL, Request.RequestTypeEnum.POST)
                .setHeaders(NetworkUtil.getAuthHeaders(this))
                .setBodyJson(body)
                .build();
        new CoreAsync<Request, Void, Response>() {
            @Override
            protected Response doInBackground(Request... params) {
                try {
                    // Runs on the background thread. An IOException, such as no connection or a
                    // timeout, becomes an empty Response whose code is still 0.
                    return mApiClient.execute(params[0]);
                } catch (IOException e) {
                    return new Response();
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                onAddressSaved(response);
            }
        }.executeTask(request);
    }

    private void onAddressSaved(Response response) {
        // The answer can arrive after the user has left, and a finishing screen ignores it.
        if (isFinishing()) {
            return;
        }
        int code = response.getResponseCode();
        // Any 2xx status counts as saved. The body is parsed as the saved Address and chosen as
        // both billing and shipping address.
        if (code >= 200 && code < 300) {
            AddressUtil.chooseAddress(this, new Gson().fromJson(response.getBody(), Address.class));
            setResult(RESULT_OK);
            finish();
        } else if (code == 0) {
            Utils.showSnackbar(getString(R.string.no_internet), this);
        } else {
            // For a 422, Utils.trimVolleyErrorMessage takes the message to show from the body's
            // errors entry. Any other status shows the generic error.
            Utils.showSnackbar(code == 422 ? Utils.trimVolleyErrorMessage(response.getBody(), "errors")
                    : getString(R.string.something_went_wrong), this);
        }
    }
}
