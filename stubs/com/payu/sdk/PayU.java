// Stand-in for the PayU payment SDK (not served): billing, so it holds the values the app gives it and
// builds web-service requests, but no payment is ever made and nothing is charged.
package com.payu.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayU {
    public enum PaymentMode { CC, DC, NB }

    /** When the bank list was last fetched (ms since the epoch), 0 when never. */
    public static long dataFetchedAt;
    /** Banks offered for net banking, each a JSON object with "code" and "title"; null until fetched. */
    public static JSONArray availableBanks;
    /** Up (1) or down (0) per bank code; null until fetched. */
    public static HashMap<String, Integer> netBankingStatus;
    public static JSONArray storedCards;

    public static String merchantCodesHash;
    public static String paymentHash;
    public static String vasHash;
    public static String ibiboCodeHash;
    public static String deleteCardHash;
    public static String getUserCardHash;
    public static String editUserCardHash;
    public static String saveUserCardHash;
    public static String dropCategory;
    public static String enforcePayMethod;
    public static String userCredentials;

    private final Context mContext;

    private PayU(Context context) {
        mContext = context;
    }

    public static PayU getInstance(Context context) {
        return new PayU(context);
    }

    /**
     * The form of a PayU web-service call: the merchant key (manifest meta-data "payu_merchant_id"),
     * the command, the hash the server made for that command, then var1, var2, ...
     */
    public List<NameValuePair> getParams(String command, HashMap<String, String> varList) throws NoSuchAlgorithmException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key", merchantKey()));
        params.add(new BasicNameValuePair("command", command));
        params.add(new BasicNameValuePair("hash", hashFor(command)));
        for (Map.Entry<String, String> var : new TreeMap<>(varList).entrySet()) {
            params.add(new BasicNameValuePair(var.getKey(), var.getValue()));
        }
        return params;
    }

    private static String hashFor(String command) {
        switch (command) {
            case "payment_related_details_for_mobile_sdk": return ibiboCodeHash;
            case "get_user_cards": return getUserCardHash;
            case "delete_user_card": return deleteCardHash;
            default: throw new IllegalArgumentException("No hash for PayU command " + command);
        }
    }

    private String merchantKey() {
        try {
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString("payu_merchant_id") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
