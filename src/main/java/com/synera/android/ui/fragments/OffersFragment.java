/*
 * Shows a scrolling list of offers fetched from the server one page at a time, and records loads
 * and taps as analytics events. Loading starts in onViewCreated through getFirstPageData, which
 * creates a GetOffersAsync task and calls getNextPage to build headers and send a GET for
 * mPageCounter. Results come back through onOffersLoaded or onOffersLoadFailed. A scroll listener
 * moves mPageCounter to mNextPage and asks for more near the end of the list, while the response
 * handlers update mNextPage and mTotalPages and tell the adapter when the last page is reached.
 * Designer-app mode fetches one combined list of offers and coupons instead of paging, and a retry
 * button reruns the first-page load.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetOffersAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.managers.EventManager;
import com.synera.android.models.offers.DesignerOffers;
import com.synera.android.models.offers.Offer;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.adapters.OffersAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the callback target for the ripple retry button, the async loader, the paging contract
 * and the adapter's click events, so all paging state lives in the fields below.
 */
public class OffersFragment extends Fragment implements RippleView.OnRippleCompleteListener, GetOffersAsync.OffersLoader, PaginatedDataLoader, OffersAdapter.OfferClickListener {
    private final String TAG = OffersFragment.class.getSimpleName();
    static int sThreshHold = 10;
    int visibleItems, totalItemCount, lastVisibleItem;
    boolean loading = true;
    /**
     * mPageCounter is the page being requested or last requested, and mNextPage is the page the
     * server said comes next; setNextPage copies one into the other. Integer.MAX_VALUE in
     * mNextPage marks that no further page exists, so the next copy pushes mPageCounter above
     * mTotalPages.
     */
    int mPageCounter = 1, mNextPage = 1;
    /**
     * Last request URL, kept so the success and failure events can report it.
     */
    String url = "";
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    private TextView mNoOffersTextView;
    private RecyclerView mOffersRecyclerView;
    private ProgressWheel mProgressWheelBottom;
    OffersAdapter mOffersAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    DesignerOffers mDesignerOffers;
    /**
     * Starts at 1 and is only updated from non-designer responses, so in designer mode page 1 is
     * always treated as the last page.
     */
    Integer mTotalPages = 1;
    /**
     * Backing list shared with the adapter; later pages are appended to it in place, and the
     * adapter learns of them through notifyItemRangeInserted.
     */
    List<Offer> mOffers;
    Context mContext;
    /**
     * Replaced with a new instance before each request, since an AsyncTask instance can be
     * executed only once.
     */
    GetOffersAsync mGetOffersAsync;
    /**
     * Reused for every view transition; most transitions reset it before adding their fade
     * animations.
     */
    AnimationSet mAnimationSet;

    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    /**
     * Request start and result times in milliseconds; their difference is sent with the load
     * events.
     */
    private long mStartTime;
    private long mEndTime;
    SharedPreferencesManager mSharedPreferencesManager;

    public OffersFragment() {
        //Empty constructor for fragment manager to handle fragment re-creation
    }

    /**
     * Arguments are optional; their "Source" string, if present, is attached to the load events.
     */
    public static OffersFragment newInstance(Bundle args) {
        OffersFragment fragment = new OffersFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the designer-app check, the layout manager and the adapter, all
        // of which run after attach.
        mContext = context;
        mSharedPreferencesManager = new SharedPreferencesManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, since getFirstPageData and the response handlers use the views
        // it looks up.
        getFirstPageData();
        tagScreenVisitEvent();
    }

    /**
     * tag screen visit event
     */
    private void tagScreenVisitEvent() {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Sent once each time the view is created, with the email entry as its only data.
        EventManager.tagScreenVisitEvent("Designer Offer Visited", eventData);
    }

    /**
     * init views
     *
     * @param view inflated fragment view
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoOffersView(view);
        initNoInternetView(view);
    }

    /**
     * init the no offers text view
     *
     * @param view inflated fragment view
     */
    private void initNoOffersView(View view) {
        mNoOffersTextView = (TextView) view.findViewById(R.id.no_offers);
        // Stays hidden until page 1 comes back with 204.
        mNoOffersTextView.setVisibility(View.GONE);
    }

    /**
     * init the recycler view
     */
    private void initRecyclerView(View view) {
        mOffersRecyclerView = (RecyclerView) view.findViewById(R.id.offersRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mOffersRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mOffersRecyclerView.setHasFixedSize(true);
        mOffersRecyclerView.setLayoutManager(mLinearLayoutManager);
        mOffersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll callback, so it can fire many times near the end of the
                // list. getNextPage ignores calls while a request is running, but
                // onRetryBottomClicked still shows the bottom progress each time.
                totalItemCount = mOffersAdapter.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                // load the next page when close to the end of the list
                if (lastVisibleItem >= totalItemCount - 5) {
                    loading = false;
                    // Example: after page 2 loads with next page 3 and 5 total pages, reaching
                    // item 15 of 20 sets mPageCounter to 3 and requests it. Once mNextPage is
                    // Integer.MAX_VALUE, mPageCounter exceeds mTotalPages and the adapter is told
                    // the list has ended instead.
                    setNextPage();
                    if (mPageCounter <= mTotalPages) {
                        onRetryBottomClicked();

                    } else {
                        mOffersAdapter.lastPage();
                    }
                }
            }
        });
    }

    /**
     * init progress wheel's
     *
     * @param view inflated fragment view
     */
    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        mProgressWheelBottom = (ProgressWheel) view.findViewById(R.id.progressWheelBottom);

    }

    /**
     * init views for no internet
     */

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        RippleView rippleViewRetryButton = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // The ripple's completion, not the raw click, starts the retry through onComplete.
        rippleViewRetryButton.setOnRippleCompleteListener(this);
    }

    /**
     * shows the no internet view when the first page could not be loaded
     */
    public void onNoInternet() {
        // Used only when page 1 fails; failures on later pages are shown at the bottom of the list
        // instead.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        if (mOffersRecyclerView.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOffersRecyclerView));
        // The container holds the progress and no-internet views, so it must be visible for the
        // no-internet message to appear.
        mConnectionContainer.setVisibility(View.VISIBLE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }


    @Override
    public void getNextPage() {
        // The status check lets overlapping scroll callbacks start only one request at a time. A
        // finished or pending task is cancelled and replaced, because an AsyncTask cannot be
        // executed twice.
        if (isAdded() && mGetOffersAsync.getStatus() != AsyncTask.Status.RUNNING) {

            mGetOffersAsync.cancel(true);
            mGetOffersAsync = new GetOffersAsync(this);

            // Designer mode always requests the same URL with no page number; otherwise
            // mPageCounter goes into the query.
            if (Utils.isDesignerApp(mContext)) {
                url = ApiUrls.DESIGNER_OFFERS;
            } else {
                url = "https://api.storefront.example/api/v1/offers?page=" + mPageCounter;
            }

            // The start time is taken before the headers are built, so the measured time includes
            // header setup as well as the network call.
            mStartTime = System.currentTimeMillis();

            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            mHeaders.put("Token", getString(R.string.token));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);

            // Auth headers come from the stored login response, parsed as JSON holding a
            // "mHeaders" object whose entries are arrays; the first element of each is sent. If
            // parsing fails, the error is reported and the request still goes out without these
            // headers.
            if (mSharedPreferencesManager.getLoggedIn()) {

                try {

                    JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
                    jsonObject = jsonObject.getJSONObject("mHeaders");

                    mHeaders.put("Access-Token", jsonObject.getJSONArray("Access-Token").get(0).toString());
                    mHeaders.put("Client", jsonObject.getJSONArray("Client").get(0).toString());
                    mHeaders.put("Token-Type", jsonObject.getJSONArray("Token-Type").get(0).toString());
                    mHeaders.put("Uid", jsonObject.getJSONArray("Uid").get(0).toString());


                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }


            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).
                    setHeaders(mHeaders).build();
            // The request is sent before the loading overlay is shown. Only page 1 gets the
            // full-screen progress; later pages rely on the adapter's bottom progress.
            mGetOffersAsync.execute(request);
            if (mPageCounter == 1) {
                mAnimationSet.reset();
                if (mProgressWheelLL.getVisibility() != View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                    mProgressWheelLL.setVisibility(View.VISIBLE);
                }
                if (mNoInternetLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                }
            }

        }
    }

    @Override
    public void setNextPage() {
        // Called before each scroll-triggered request, so the page requested is the one the last
        // response pointed to. After a failed page, mNextPage is unchanged and the same page is
        // tried again.
        mPageCounter = mNextPage;
    }

    @Override
    public void setFirstPageData(String firstPageData) {

    }

    @Override
    public void getFirstPageData() {
        // Hides the list and shows the loading state inside the connection container. The first
        // call creates the task through loadOffers. Later calls, such as from the retry button, go
        // straight to getNextPage with the current mPageCounter, which is still 1 when page 1
        // failed.
        if (isAdded()) {
            try {
                mAnimationSet.reset();
                mConnectionContainer.setVisibility(View.VISIBLE);
                mNoInternetLL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mOffersRecyclerView.setVisibility(View.GONE);
                if (mGetOffersAsync == null) {
                    loadOffers();
                } else {
                    getNextPage();
                }
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + "\nIssue Getting First Page\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + "\nIssue Getting First Page\n" + e.toString()));
            }
        }
    }

    @Override
    public void loadOffers() {
        if (isAdded()) {
            // Creates the first task so that getNextPage has a non-null task whose status it can
            // check.
            mGetOffersAsync = new GetOffersAsync(OffersFragment.this);
            getNextPage();
        }
    }

    @Override
    public void onOffersLoaded(Response response) {


        try {
            // Any code other than 200 goes to onOffersLoadFailed; a 200 body that fails to parse
            // is also treated as a failure by the catch below.
            if (response.getResponseCode() == 200) {
                Gson gson = new Gson();
                mDesignerOffers = gson.fromJson(response.getBody(), DesignerOffers.class);
                mEndTime = System.currentTimeMillis();

                if (Utils.isDesignerApp(mContext)) {
                    // Designer mode shows offers followed by coupons in one list: getCoupons is
                    // appended onto the list returned by getOffers, and the adapter is replaced on
                    // every load.
                    mOffers = mDesignerOffers.getOffers();
                    mOffers.addAll(mDesignerOffers.getCoupons());
                    mOffersAdapter = new OffersAdapter(mDesignerOffers, mOffers, mContext, this);
                    mOffersRecyclerView.swapAdapter(mOffersAdapter, false);
                } else {
                    mTotalPages = mDesignerOffers.getTotalPages();
                    // Page 1 replaces the adapter; later pages extend mOffers. Example: with 20
                    // offers shown and a page of 10 arriving, rows 20 to 29 are reported as
                    // inserted.
                    if (mPageCounter == 1) {
                        mOffers = mDesignerOffers.getOffers();
                        mOffersAdapter = new OffersAdapter(mDesignerOffers, mOffers, mContext, this);
                        mOffersRecyclerView.swapAdapter(mOffersAdapter, false);
                    } else {
                        int insertPosition = mOffers.size();
                        mOffers.addAll(mDesignerOffers.getOffers());
                        mOffersAdapter.notifyItemRangeInserted(insertPosition, mDesignerOffers.getOffers().size());
                    }

                    // A missing next page in the response marks the end by setting
                    // Integer.MAX_VALUE.
                    if (mDesignerOffers.getNextPage() != null) {
                        mNextPage = mDesignerOffers.getNextPage();
                    } else {
                        mNextPage = Integer.MAX_VALUE;
                    }
                }
                // Also ends the list when the current page equals the total; in designer mode both
                // are 1, so this always runs there.
                if (mTotalPages == mPageCounter) {
                    mNextPage = Integer.MAX_VALUE;
                    mOffersAdapter.lastPage();
                }

                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOffersRecyclerView));
                // Visibility is also set directly, so the final state does not depend on the fade
                // animations.
                mProgressWheelLL.setVisibility(View.GONE);
                mNoInternetLL.setVisibility(View.GONE);

                tagOffersLoadSuccess();

            } else {
                onOffersLoadFailed(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The report includes the body and the code so that the response which failed to parse
            // can be inspected.
            Crashlytics.logException(new Throwable(TAG + "\nIssue in Response\n" + response.getBody() +
                    "\nResponse Code: " + response.getResponseCode() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + "\nIssue in Response\n" + response.getBody() +
                    "\nResponse Code: " + response.getResponseCode() + "\n" + e.toString()));
            onOffersLoadFailed(response);
        }


    }


    /**
     * tag offer load success events
     */

    private void tagOffersLoadSuccess() {
        EventManager.log("Offers Loaded 200 " + mPageCounter);
        Bundle bundle = this.getArguments();
        HashMap<String, String> eventData = new HashMap<>();
        // The difference of the two timestamps, sent as a double string; a start of 1000 and an
        // end of 1350 gives "350.0".
        double timeRequired = mEndTime - mStartTime;
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventData.put("Request URL", url);
        eventData.put("Page Number", String.valueOf(mPageCounter));
        eventData.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        eventData.put("Source", bundle != null ? bundle.getString("Source") : null);
        EventManager.tagEvent("Designer Offer Load Success", eventData);
    }

    @Override
    public void onOffersLoadFailed(Response response) {
        // The end time is set even when the fragment is detached, since the failure event below is
        // sent in either case.
        mEndTime = System.currentTimeMillis();
        if (isAdded()) {
            // Failures on page 1 replace the whole screen; failures on later pages only affect the
            // bottom of the list.
            if (mPageCounter == 1) {

                // Code 0 goes to the no-internet view and 204 to the empty state; any other code
                // shows a toast plus the no-internet view, so the retry button is offered.
                if (response.getResponseCode() == 0) {
                    onNoInternet();
                } else if (response.getResponseCode() == 204) {
                    if (getActivity() instanceof OffersActivity) {
                        // The snackbar appears only inside OffersActivity; its Dismiss action also
                        // closes that activity.
                        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Offers Found", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                                getActivity().finish();
                            }
                        });
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_grey));
                        snackbar.show();
                    }
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOffersRecyclerView));
                    mNoOffersTextView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_LONG).show();
                    onNoInternet();
                }
            } else {
                // For later pages, 204 means there is no more data, so mNextPage becomes
                // Integer.MAX_VALUE and the next scroll marks the last page. Codes 0 and 500 only
                // hide the bottom progress and leave mNextPage as it is, so the next scroll tries
                // the same page again.
                if (response.getResponseCode() == 0) {
                    onNoInternetBottom();
                } else if (response.getResponseCode() == 204) {
                    mNextPage = Integer.MAX_VALUE;
                    if (mOffersAdapter!=null) {
                        mOffersAdapter.lastPage();
                    }
                } else if (response.getResponseCode() == 500) {
                    Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
                    onNoInternetBottom();
                } else
                    couldNotLoadProductListingBottom();
            }
        }
        // Sent for every failure, including when the fragment is no longer attached.
        tagOffersLoadFailed(response);
    }

    /**
     * tag offer load failed events
     *
     * @param response response obtained
     */

    private void tagOffersLoadFailed(Response response) {
        EventManager.log("Offers Loaded " + response.getResponseCode() + " " + mPageCounter);
        Bundle bundle = this.getArguments();
        HashMap<String, String> eventData = new HashMap<>();
        double timeRequired = mEndTime - mStartTime;
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventData.put("Request URL", url);
        eventData.put("Page Number", String.valueOf(mPageCounter));
        eventData.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        eventData.put("Response", response.getBody());
        eventData.put("Response Code", String.valueOf(response.getResponseCode()));
        eventData.put("Source", bundle != null ? bundle.getString("Source") : null);
        EventManager.tagEvent("Designer Offer Load Failed", eventData);
    }


    public void onNoInternetBottom() {
        // The adapter may be null when no page has loaded yet, so it is checked before the bottom
        // progress is hidden.
        if (isAdded() && mOffersAdapter != null) {
            mOffersAdapter.hideProgress();
        }
    }

    public void couldNotLoadProductListingBottom() {
        if (isAdded()) {
            mOffersAdapter.hideProgress();
            Toast.makeText(getActivity(), "Problem loading offers", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * handle on retry button click
     *
     * @param rippleView rippleView
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // Retry always goes through the first-page path and shows the full-screen loading state.
        getFirstPageData();
    }


    @Override
    public void onOfferClicked(Integer position) {
        // Taps open the designer's screen only outside designer mode; positions at or beyond the
        // offer count are ignored.
        if (position < mOffers.size() && !Utils.isDesignerApp(mContext)) {
            Intent designerActivityIntent = new Intent(getActivity(), DesignerActivity.class);
            designerActivityIntent.putExtra("Source", "Offer");
            designerActivityIntent.putExtra("designer_id", mOffers.get(position).getDesignerId());
            // getDesingerName is preferred, and getDesignerName is used when it returns null.
            if (mOffers.get(position).getDesingerName() != null) {
                designerActivityIntent.putExtra("designer_name", mOffers.get(position).getDesingerName());
            } else
                designerActivityIntent.putExtra("designer_name", mOffers.get(position).getDesignerName());
            startActivity(designerActivityIntent);
            tagOfferClicked(position);
        }
    }


    /**
     * to tag the offer clicked
     *
     * @param position position of offer clicked
     */

    private void tagOfferClicked(Integer position) {
        EventManager.log("Offer Block clicked " + mOffers.get(position).getDesingerName());
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // An item with no code is tagged as an offer with its discount and end date; an item with
        // a code is tagged as a coupon with its expiry.
        if (mOffers.get(position).getCode() == null) {
            eventData.put("Designer Name", mOffers.get(position).getDesingerName());
            eventData.put("Offer Discount", String.valueOf(mOffers.get(position).getPercentOff()));
            eventData.put("Offer End Date", Utils.getDate(mOffers.get(position).getEndDate(), "dd/MMM/yyyy"));
            EventManager.tagEvent("Designer Offer Clicked", eventData);
        } else {
            eventData.put("Designer Name", mOffers.get(position).getDesignerName());
            eventData.put("Coupon Code", String.valueOf(mOffers.get(position).getCode()));
            eventData.put("Coupon Expires On", mOffers.get(position).getExpiresOn());
            EventManager.tagEvent("Designer Coupon Clicked", eventData);
        }

    }

    @Override
    public void onRetryBottomClicked() {
        try {
            // Shows the bottom progress before requesting. If getNextPage skips because a request
            // is already running, the progress stays up for that running request.
            mOffersAdapter.showProgress();
            getNextPage();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Getting Next Page: Page number " +
                    mPageCounter + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + "\nError Getting Next Page: Page number " +
                    mPageCounter + "\n" + e.toString()));
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mGetOffersAsync != null) {
            // A cancelled AsyncTask skips onPostExecute, so a request still running here does not
            // complete its normal result path.
            mGetOffersAsync.cancel(true);
        }

        if (mOffersAdapter != null) {
            // Lets the adapter release whatever it holds for the fragment's lifetime.
            mOffersAdapter.onFragmentDestroy();
        }
    }
}
