package com.synera.android.interfaces;

/**
 * A screen that loads its data in one go: the first load (also the retry), what arrives, and the
 * no-internet state.
 */
public interface DataLoader {
    void getFirstPageData();

    void setFirstPageData(String firstPageData);

    void onNoInternet();
}
