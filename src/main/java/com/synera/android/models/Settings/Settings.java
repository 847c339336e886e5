/*
 * Holds nine Boolean flags, each filled by Gson from the snake_case key named in its annotation
 * and read back through a matching getter. No setters exist, so the flags change only by parsing a
 * new response.
 */
package com.synera.android.models.Settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's on/off choice for each kind of push notification.
 */
public class Settings {

    /**
     * Boxed Boolean rather than boolean, so a key missing from the JSON stays null instead of
     * false; any caller that unboxes one of these getters has to allow for that null.
     */
    @Expose
    @SerializedName("quantity_drop_cart")
    private Boolean quantityDropCart;
    @Expose
    @SerializedName("quantity_drop_wishlist")
    private Boolean quantityDropWishlist;
    @Expose
    @SerializedName("price_drop_cart")
    private Boolean priceDropCart;
    @Expose
    @SerializedName("price_drop_wishlist")
    private Boolean priceDropWishlist;
    @Expose
    @SerializedName("user_wishlist")
    private Boolean userWishlist;
    @Expose
    @SerializedName("user_rated_designs")
    private Boolean userRatedDesigns;
    @Expose
    @SerializedName("designer_coupon")
    private Boolean designerCoupon;
    @Expose
    @SerializedName("designer_new_uploads")
    private Boolean designerNewUploads;
    @Expose
    @SerializedName("designer_weekly_hot_selling")
    private Boolean designerWeeklyHotSelling;

    /**
     * Each getter returns the parsed value unchanged, null when the key was absent, false only
     * when the JSON said false.
     */
    public Boolean getQuantityDropCart() {
        return quantityDropCart;
    }

    public Boolean getQuantityDropWishlist() {
        return quantityDropWishlist;
    }

    public Boolean getPriceDropCart() {
        return priceDropCart;
    }

    public Boolean getPriceDropWishlist() {
        return priceDropWishlist;
    }

    public Boolean getUserWishlist() {
        return userWishlist;
    }

    public Boolean getUserRatedDesigns() {
        return userRatedDesigns;
    }

    public Boolean getDesignerCoupon() {
        return designerCoupon;
    }

    public Boolean getDesignerNewUploads() {
        return designerNewUploads;
    }

    public Boolean getDesignerWeeklyHotSelling() {
        return designerWeeklyHotSelling;
    }
}
