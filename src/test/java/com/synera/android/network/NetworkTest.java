/*
 * Exercises the network layer end to end: ApiClient and the Volley queue must both fetch the banks
 * list, and a 401 must sign the user out. Each async task must call its loader's success callback
 * on a good answer, and its failure or empty callback on a bad path, a refused login or a dropped
 * connection. Loaders are dynamic proxies that only record callback names, and run() starts a
 * task, waits for its first callback and returns that callback's name. The user chosen with
 * TestSupport.signIn sets the headers that get() builds, and so decides what the authenticated
 * endpoints answer.
 */
package com.synera.android.network;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.AddBankAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.CoreAsync;
import com.synera.android.async.FetchBankIFSCAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.PincodeAsync;
import com.synera.android.async.QuickCodAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.ValidateReviewerAsync;
import com.synera.android.testing.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network layer against the stand-in server, and the async tasks' handling of its answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Base URL of the shop API; the bank-lookup tests derive their base from it by replacing the
     * host and path prefix.
     */
    private static final String SHOP = "https://api.shop.example/api/v1/";

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /**
     * The headers are fetched when the request is built, so a request built before a signIn change
     * carries the earlier login.
     */
    private static Request get(String url) {
        return new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(RuntimeEnvironment.getApplication())).build();
    }

    @Test
    public void apiClientAndVolleyReachTheServerAndComeBack() throws Exception {
        Response response = new ApiClient().execute(get(SHOP + "banks"));
        assertEquals(200, response.getResponseCode());
        assertTrue(new JSONObject(response.getBody()).getJSONArray("bank_details").length() > 0);

        // RequestFuture is both the listener and the error listener, so it completes on success or
        // failure; waiting for isDone first lets get(1, SECONDS) read a finished future instead of
        // blocking.
        RequestFuture<String> future = RequestFuture.newFuture();
        VolleySingleton.getInstance().getRequestQueue().add(new StringRequest(com.android.volley.Request.Method.GET,
                SHOP + "banks", future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtil.getAuthHeaders(RuntimeEnvironment.getApplication());
            }
        });
        TestSupport.waitFor(future::isDone);
        assertTrue(new JSONObject(future.get(1, TimeUnit.SECONDS)).getJSONArray("bank_details").length() > 0);
    }

    @Test
    public void aLoginTheServerRefusesSignsTheUserOut() throws Exception {
        TestSupport.signIn(0);
        Request request = get(SHOP + "user/bank_detail");
        // Overwriting the token in the built request's header map makes the server refuse this one
        // call, and the 401 must then clear the logged-in flag.
        request.getHeaders().put("Access-Token", "expired");
        assertEquals(401, new ApiClient().execute(request).getResponseCode());
        assertFalse(new SharedPreferencesManager(RuntimeEnvironment.getApplication()).getLoggedIn());
    }

    /** Records which of a loader's callbacks a task calls. */
    private static <T> T recorder(Class<T> loader, List<String> calls) {
        // Every interface method records its name and returns null, so a loader method with a
        // primitive return type would fail on unboxing that null.
        return loader.cast(Proxy.newProxyInstance(loader.getClassLoader(), new Class<?>[]{loader},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }

    private static String run(CoreAsync<Request, Void, Response> task, List<String> calls, String url) {
        return run(task, calls, get(url));
    }

    private static String run(CoreAsync<Request, Void, Response> task, List<String> calls, Request request) {
        // The list is shared across runs in a test, so it is cleared first to make the returned
        // name this task's first callback.
        calls.clear();
        task.executeTask(request);
        // Only the first callback is returned, so any later callbacks from the same task go
        // unchecked.
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.get(0);
    }

    @Test
    public void eachTaskTakesItsSuccessBranchOn200AndItsFailureBranchOtherwise() throws Exception {
        TestSupport.signIn(1);
        List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Replacing the host and path prefix gives the base of the bank-lookup API that the IFSC
        // and branch tasks call.
        String bank = SHOP.replace("api.shop.example/api/v1/", "api.techm.co.in/api/");

        BankListAsync.BankListLoader banks = recorder(BankListAsync.BankListLoader.class, calls);
        assertEquals("onBankListSuccess", run(new BankListAsync(banks), calls, SHOP + "banks"));
        // A misspelt path makes the request fail, so the same task takes its failure branch.
        assertEquals("onBankListFailed", run(new BankListAsync(banks), calls, SHOP + "bankz"));

        QuickCodAsync.QuickCodLoader quickCod = recorder(QuickCodAsync.QuickCodLoader.class, calls);
        // Puts one line item into the signed-in user's cart in the server's store, so quick COD
        // has a cart to answer for.
        TestSupport.server().store("carts").getAsJsonObject().add("ravi@example.com", com.google.gson.JsonParser.parseString(
                "{\"line_items\":[{\"id\":1,\"design_id\":101,\"variant_id\":null,\"quantity\":1,\"line_item_addons\":[]}],\"coupon\":null}"));
        String quickCodUrl = SHOP + "user/cart/quick_cod?pincode=682031";
        assertEquals("onQuickCodLoaded", run(new QuickCodAsync(quickCod), calls, quickCodUrl));

        UserBankListAsync.UserBankDetailsLoader saved = recorder(UserBankListAsync.UserBankDetailsLoader.class, calls);
        assertEquals("onUserBankDetailsSuccess", run(new UserBankListAsync(saved), calls, SHOP + "user/bank_detail"));
        // The run overload that takes a URL builds a new request with the new user's headers; for
        // user 0, saved banks must fail and quick COD must report empty instead of loaded.
        TestSupport.signIn(0);
        assertEquals("onUserBankDetailsFailed", run(new UserBankListAsync(saved), calls, SHOP + "user/bank_detail"));
        assertEquals("onQuickCodEmpty", run(new QuickCodAsync(quickCod), calls, quickCodUrl));

        AddBankAsync.AddBankLoader add = recorder(AddBankAsync.AddBankLoader.class, calls);
        JSONObject details = new JSONObject("{\"bank_details\":{\"bank_name\":\"HDFC Bank\",\"branch\":\"Indiranagar\","
                + "\"ifsc_code\":\"HDFC0000523\",\"account_holder_name\":\"Asha Rao\",\"account_number\":\"50100012345678\"}}");
        Request post = new Request.RequestBuilder(SHOP + "user/bank_detail", Request.RequestTypeEnum.POST)
                .setHeaders(NetworkUtil.getAuthHeaders(RuntimeEnvironment.getApplication())).setBodyJson(details).build();
        assertEquals("onAddBankSuccess", run(new AddBankAsync(add), calls, post));
        // The second run must fail when only the IFSC code in the details differs.
        details.getJSONObject("bank_details").put("ifsc_code", "HDFC0009999");
        assertEquals("onAddBankFailed", run(new AddBankAsync(add), calls, post));

        IFSCAsync.IFSCLoader ifsc = recorder(IFSCAsync.IFSCLoader.class, calls);
        FetchBankIFSCAsync.FetchBankLoader fetch = recorder(FetchBankIFSCAsync.FetchBankLoader.class, calls);
        // Spaces in the bank and branch names are percent-encoded in the path.
        String branch = bank + "getbank/State%20Bank%20of%20India/MG%20Road%20Bengaluru";
        assertEquals("onGetIFSCSuccess", run(new IFSCAsync(ifsc), calls, branch));
        // An unknown bank and branch must make both the IFSC and branch lookups take their failure
        // branches.
        assertEquals("onGetIFSCFailed", run(new IFSCAsync(ifsc), calls, bank + "getbank/No%20Bank/Nowhere"));
        assertEquals("onBankFetchSuccess", run(new FetchBankIFSCAsync(fetch), calls, branch));
        assertEquals("onBankFetchFailed", run(new FetchBankIFSCAsync(fetch), calls, bank + "getbank/No%20Bank/Nowhere"));

        PincodeAsync.PincodeLoader pincode = recorder(PincodeAsync.PincodeLoader.class, calls);
        // Each call adds the pincode: six digits succeed and a two-digit value must fail.
        String cod = "https://api.storefront.example/api/v1//designs/101/cod?pincode=";
        assertEquals("onPincodeSuccess", run(new PincodeAsync(pincode, activity), calls, cod + "560001"));
        assertEquals("onPincodeFailed", run(new PincodeAsync(pincode, activity), calls, cod + "56"));

        ValidateReviewerAsync.ValidateReviewerLoader reviewer = recorder(ValidateReviewerAsync.ValidateReviewerLoader.class, calls);
        // The reviewer loader is checked through one callback only, so this asserts just that the
        // task calls back.
        assertEquals("onValidateReview", run(new ValidateReviewerAsync(reviewer, 101), calls, SHOP + "user/reviewer?design_id=101"));
    }

    @Test
    public void eachBankAndPincodeTaskReportsFailureWhenTheNetworkIsDown() throws Exception {
        TestSupport.signIn(1);
        List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String branch = SHOP.replace("api.shop.example/api/v1/", "api.techm.co.in/api/") + "getbank/State%20Bank%20of%20India/MG%20Road%20Bengaluru";
        Request post = new Request.RequestBuilder(SHOP + "user/bank_detail", Request.RequestTypeEnum.POST)
                .setHeaders(NetworkUtil.getAuthHeaders(RuntimeEnvironment.getApplication())).setBodyJson(new JSONObject(
                        "{\"bank_details\":{\"bank_name\":\"HDFC Bank\",\"branch\":\"Indiranagar\",\"ifsc_code\":\"HDFC0000523\","
                                + "\"account_holder_name\":\"Asha Rao\",\"account_number\":\"50100012345678\"}}")).build();
        // Requests are built before going offline, so only sending fails, and each task must still
        // report failure instead of never calling back.
        TestSupport.offline();

        assertEquals("onBankListFailed", run(new BankListAsync(recorder(BankListAsync.BankListLoader.class, calls)), calls, SHOP + "banks"));
        assertEquals("onGetIFSCFailed", run(new IFSCAsync(recorder(IFSCAsync.IFSCLoader.class, calls)), calls, branch));
        assertEquals("onAddBankFailed", run(new AddBankAsync(recorder(AddBankAsync.AddBankLoader.class, calls)), calls, post));
        assertEquals("onBankFetchFailed", run(new FetchBankIFSCAsync(recorder(FetchBankIFSCAsync.FetchBankLoader.class, calls)), calls, branch));
        assertEquals("onUserBankDetailsFailed", run(new UserBankListAsync(recorder(UserBankListAsync.UserBankDetailsLoader.class, calls)), calls, SHOP + "user/bank_detail"));
        assertEquals("onPincodeFailed", run(new PincodeAsync(recorder(PincodeAsync.PincodeLoader.class, calls), activity), calls,
                "https://api.storefront.example/api/v1//designs/101/cod?pincode=560001"));
    }
}
