package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.async.wallet.GetUserWallet;
import com.synera.android.models.wallet.WalletDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * How referring works, opened by the wallet's invite, home's refer_and_earn banner and the
 * refer_and_earn_notification push: the referral money the user's wallet holds (signed in), the
 * terms while the referral amount is valid (as on the wallet), and Invite, which shares the app
 * with the invitation (Share and Earn).
 */
public class ReferAndEarnInfoActivity extends BaseMenuActivity implements GetUserWallet.WalletLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        initToolbar();
        setTitle(R.string.refer_and_earn);
        setupActionBarBackButton();
        ((RippleView) findViewById(R.id.inviteRippleView)).setOnRippleCompleteListener(this);
        RippleView terms = (RippleView) findViewById(R.id.termsAndConditionRippleView);
        if (mSharedPreferencesManager.isReferralAmountValid()) {
            terms.setOnRippleCompleteListener(this);
        } else {
            terms.setVisibility(View.GONE);
        }
        if (mSharedPreferencesManager.getLoggedIn()) {
            new GetUserWallet(this).executeTask(new Request.RequestBuilder("https://api.store.example/api/v1/user/wallet",
                    Request.RequestTypeEnum.GET).setHeaders(NetworkUtil.getAuthHeaders(this)).build());
        }
    }

    @Override
    public void onWalletLoaded(Response response) {
        WalletDetails wallet = new Gson().fromJson(response.getBody(), WalletDetails.class);
        TextView amount = (TextView) findViewById(R.id.referralAmountTextView);
        amount.setText(getString(R.string.referral_money_earned, Utils.getCurrencySymbol(wallet.getHexSymbol(),
                wallet.getStringSymbol(), wallet.getSymbol()) + " " + wallet.getWallet().getReferralAmount()));
        amount.setVisibility(View.VISIBLE);
    }

    /** Without the wallet the screen still tells how referring works. */
    @Override
    public void onWalletLoadFailed(Response response) {
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.inviteRippleView) {
            Utils.shareAppUs(this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", mSharedPreferencesManager.getStagingApkTest() ? "https://staging-api.store.example/tnc"
                    : "https://api.store.example/tnc");
            Utils.openWebView(this, bundle, getString(R.string.terms_and_conditions));
        }
    }
}
