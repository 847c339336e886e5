/*
 * Shows a list of designer names fetched from the server and opens a designer's page on a tap.
 * onCreate builds a ListView inside the container and calls loadDesigners, which sends a GET
 * through GetDesignersAsync. The task answers through onDesignersLoaded or onDesignersLoadFailed.
 * mDesigners holds the parsed array in row order, so a row position leads straight to the designer
 * shown in that row.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.async.GetDesignersAsync;
import com.synera.android.models.productDetail.Designer;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The designers, opened by the "Designers List" push, or by "mostLikelyToBuyDesignerList" with
 * the ids of the designers the user looks at most ("designer_ids", likeliest first): their names
 * from the server; a tap opens the designer's page.
 */
public class DesignersListActivity extends BaseMenuActivity implements GetDesignersAsync.DesignersLoader,
        AdapterView.OnItemClickListener {
    /**
     * Base request address; loadDesigners adds an ids query only when the intent carries
     * "designer_ids".
     */
    private static final String DESIGNERS_URL = "https://api.shop.example/api/v1/designers";

    /**
     * Parsed designers in the same order as the list rows. onItemClick indexes it by row position,
     * so it must be replaced together with the adapter.
     */
    private Designer[] mDesigners = new Designer[0];
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.designers);
        setupActionBarBackButton();
        mListView = new ListView(this);
        mListView.setOnItemClickListener(this);
        ((ViewGroup) findViewById(R.id.container)).addView(mListView);
        loadDesigners();
    }

    @Override
    public void loadDesigners() {
        String ids = getIntent().getStringExtra("designer_ids");
        // Uri.encode percent-encodes the ids text, so commas or spaces in it reach the server as a
        // single query value. Without the extra, the unfiltered list is requested.
        Request request = new Request.RequestBuilder(DESIGNERS_URL + (ids == null ? "" : "?ids=" + Uri.encode(ids)),
                Request.RequestTypeEnum.GET).setHeaders(NetworkUtil.getAuthHeaders(this)).build();
        new GetDesignersAsync(this).executeTask(request);
    }

    @Override
    public void onDesignersLoaded(Response response) {
        // The body is read as a JSON array, and the names are collected in the same order, so row
        // i shows mDesigners[i].
        mDesigners = new Gson().fromJson(response.getBody(), Designer[].class);
        List<String> names = new ArrayList<>();
        for (Designer designer : mDesigners) {
            names.add(designer.getName());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onDesignersLoadFailed(Response response) {
        // Response code 0 is taken to mean no HTTP answer came back, and it shows the no-internet
        // text; any other code shows the loading problem. The snackbar stays until Retry, which
        // sends the whole request again.
        Snackbar.make(mListView, response.getResponseCode() == 0 ? R.string.no_internet : R.string.problem_loading_data,
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDesigners();
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DesignerActivity.class);
        // The id is sent as text, and DesignerActivity appends it to its designer_id filter.
        intent.putExtra("designer_id", String.valueOf(mDesigners[position].getId()));
        intent.putExtra("designer_name", mDesigners[position].getName());
        intent.putExtra("Source", "Designers List");
        startActivity(intent);
    }
}
