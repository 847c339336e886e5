/*
 * Calls the API client directly instead of fetch, so a failed call leaves the Response null rather
 * than a code-0 Response. The error is printed and sent to Crashlytics before doInBackground
 * returns.
 */
package com.synera.android.async.wallet;

import com.crashlytics.android.Crashlytics;
import com.synera.android.async.CoreAsync;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Fetches the branch names of one bank and routes the Response by status: 200 to
 * onBranchesSuccess, any other code (or no answer at all, as null) to onBranchesFailed.
 */
public class BranchesAsync extends CoreAsync<Request, Void, Response> {
    private final String TAG = BranchesAsync.class.getSimpleName();
    private BranchesLoader mBranchesLoader;

    public BranchesAsync(BranchesLoader branchesLoader) {
        this.mBranchesLoader = branchesLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        Response response = null;
        try {
            // Any exception from this call, checked or not, is caught below and leaves response
            // null.
            response = mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue" + "\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mBranchesLoader == null) {
            return;
        }
        // The null test must come first, because a failed call arrives here as null. That null
        // then goes to onBranchesFailed, which has to accept a null argument.
        if (response != null && response.getResponseCode() == 200) {
            mBranchesLoader.onBranchesSuccess(response);
        } else {
            mBranchesLoader.onBranchesFailed(response);
        }
    }

    public interface BranchesLoader {
        void getBranches(String bankName);
        void onBranchesSuccess(Response response);
        void onBranchesFailed(Response response);
    }
}
