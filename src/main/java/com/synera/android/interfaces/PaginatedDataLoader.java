package com.synera.android.interfaces;

/**
 * A screen that loads its data page by page: the first page, and each next page as the user
 * scrolls on.
 */
public interface PaginatedDataLoader {
    void getFirstPageData();

    void setFirstPageData(String firstPageData);

    void getNextPage();

    void setNextPage();
}
