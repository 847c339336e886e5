/*
 * Runs one designers Request on a worker thread through the inherited fetch, then routes the
 * Response by its status on the main thread.
 */
package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the shop's designers: status 200 goes to onDesignersLoaded, any other code (0 without a
 * connection) to onDesignersLoadFailed.
 */
public class GetDesignersAsync extends CoreAsync<Request, Void, Response> {
    private DesignersLoader mDesignersLoader;

    public GetDesignersAsync(DesignersLoader designersLoader) {
        this.mDesignersLoader = designersLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Only exactly 200 counts as loaded, so 201 or 204 also go to onDesignersLoadFailed. The
        // loader is not checked for null, so the constructor must receive one.
        if (response.getResponseCode() == 200) {
            mDesignersLoader.onDesignersLoaded(response);
        } else {
            mDesignersLoader.onDesignersLoadFailed(response);
        }
    }

    public interface DesignersLoader {
        void loadDesigners();

        void onDesignersLoaded(Response response);

        void onDesignersLoadFailed(Response response);
    }
}
