// Stand-in for Branch's link service (its hosts cannot be had here): the real Branch SDK hands its
// requests to this object instead of the network; it opens sessions and makes short links.
package com.synera.stubserver;

import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * Answers Branch's API by path: v1/install and v1/open start a session (no link was clicked);
 * v1/url makes a short link on bnc.lt for the link data it is sent (the same data gives the same
 * link); everything else (events, close) is taken and answered with an empty object.
 */
public class BranchServer extends BranchRemoteInterface {
    private int mSessions;

    /** Makes the app's Branch instance (when it has one) talk to this stand-in. */
    public static void install() {
        Branch branch = Branch.getInstance();
        if (branch != null) {
            branch.setBranchRemoteInterface(new BranchServer());
        }
    }

    @Override
    public BranchResponse doRestfulGet(String url) {
        return new BranchResponse("{}", 200);
    }

    @Override
    public synchronized BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
        String path = URI.create(url).getPath();
        try {
            JSONObject answer = new JSONObject();
            if (path.endsWith("/v1/install") || path.endsWith("/v1/open")) {
                mSessions++;
                answer.put("session_id", String.valueOf(1000 + mSessions));
                answer.put("identity_id", payload.optString("identity_id", String.valueOf(500 + mSessions)));
                answer.put("device_fingerprint_id", payload.optString("device_fingerprint_id", String.valueOf(700 + mSessions)));
                answer.put("link", "https://bnc.lt/i/" + answer.getString("identity_id"));
                answer.put("data", new JSONObject().put("+clicked_branch_link", false)
                        .put("+is_first_session", path.endsWith("/v1/install")).toString());
            } else if (path.endsWith("/v1/url")) {
                JSONObject data = payload.optJSONObject("data") != null ? payload.optJSONObject("data") : new JSONObject();
                String link = "https://bnc.lt/" + Integer.toString(data.toString().hashCode() & 0x7fffffff, 36);
                answer.put("url", link);
            }
            return new BranchResponse(answer.toString(), 200);
        } catch (JSONException e) {
            throw new BranchRemoteException(400);
        }
    }
}
