package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the blocks of a landing page: status 200 goes to subCategoryLoadSuccess, any other code to
 * subCategoryLoadFailed.
 * Without a connection (IOException) the loader gets a Response with code 0, which it shows as
 * no internet.
 */
public class SubCategoryAsync extends CoreAsync<Request, Void, Response> {
    private SubCategoryLoader mSubCategoryLoader;

    public SubCategoryAsync(SubCategoryLoader subCategoryLoader) {
        this.mSubCategoryLoader = subCategoryLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mSubCategoryLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mSubCategoryLoader.subCategoryLoadSuccess(response);
        } else {
            mSubCategoryLoader.subCategoryLoadFailed(response);
        }
    }

    public interface SubCategoryLoader {
        void loadSubCategory();

        void subCategoryLoadSuccess(Response response);

        void subCategoryLoadFailed(Response response);
    }
}
