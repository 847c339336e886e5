package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads one page of offers: status 200 goes to onOffersLoaded, any other code to
 * onOffersLoadFailed.
 * Without a connection (IOException) the loader gets a Response with code 0, which it shows as
 * no internet.
 */
public class GetOffersAsync extends CoreAsync<Request, Void, Response> {
    private OffersLoader mOffersLoader;

    public GetOffersAsync(OffersLoader offersLoader) {
        this.mOffersLoader = offersLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mOffersLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mOffersLoader.onOffersLoaded(response);
        } else {
            mOffersLoader.onOffersLoadFailed(response);
        }
    }

    public interface OffersLoader {
        void loadOffers();

        void onOffersLoaded(Response response);

        void onOffersLoadFailed(Response response);
    }
}
