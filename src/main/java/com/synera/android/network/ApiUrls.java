package com.synera.android.network;

/**
 * Base addresses of the shop API that are not written out where they are used.
 */
public class ApiUrls {
    public static final String BASE_URL = "https://api.store.example/api/v1/";
    public static final String BASE_URL_STAGING = "https://staging-api.store.example/api/v1/";
    /** The designer whose shop the designer build shows. */
    public static final String DESIGNER_ID = "11";
    public static final String DESIGNER_OFFERS = BASE_URL + "designers/" + DESIGNER_ID + "/offers";
    public static final String DESIGNER_BANNERS_TAGS = BASE_URL + "designers/" + DESIGNER_ID + "/banner_slider";
}
