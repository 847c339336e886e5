package com.synera.android.async;

import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

/**
 * Loads the home blocks (banners and tags): status 200 goes to onBlocksLoaded, any other code to
 * onBlocksLoadFailed.
 * Without a connection (IOException) the loader gets a Response with code 0, which it shows as
 * no internet.
 */
public class GetBlocksAsync extends CoreAsync<Request, Void, Response> {
    private BlocksLoader mBlocksLoader;

    public GetBlocksAsync(BlocksLoader blocksLoader) {
        this.mBlocksLoader = blocksLoader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return fetch(params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mBlocksLoader == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mBlocksLoader.onBlocksLoaded(response);
        } else {
            mBlocksLoader.onBlocksLoadFailed(response);
        }
    }

    public interface BlocksLoader {
        void loadBlocks();

        void onBlocksLoaded(Response response);

        void onBlocksLoadFailed(Response response);

        void couldNotLoadBlocks();
    }
}
