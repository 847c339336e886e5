package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the filters of a listing: status 200 goes to onFiltersLoaded, any other code to
 * onFiltersLoadFailed.
 * Without a connection (IOException) the loader gets a Response with code 0, which it shows as
 * no internet.
 */
public class LoadFiltersAsync extends CoreAsync<Request, Void, Response> {
    private FiltersLoader mFiltersLoader;

    public LoadFiltersAsync(FiltersLoader filtersLoader) {
        this.mFiltersLoader = filtersLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mFiltersLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mFiltersLoader.onFiltersLoaded(response);
        } else {
            mFiltersLoader.onFiltersLoadFailed(response);
        }
    }

    public interface FiltersLoader {
        void loadFilters();

        void onFiltersLoaded(Response response);

        void onFiltersLoadFailed(Response response);
    }
}
