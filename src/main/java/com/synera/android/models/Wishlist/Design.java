/*
 * Describes one design in a wishlist response: its ids, title, designer name, pricing, rating,
 * review count, certification flag, and the offer and size data taken from the search-result
 * models. Gson fills every field from JSON; wishlistId is the only field with a setter, so it is
 * the one value a caller can change after parsing.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.searchResults.ProductOffer;
import com.synera.android.models.searchResults.Sizes;

public class Design {

    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * A Long kept apart from the Integer id and settable through setWishlistId, so the two can
     * differ for the same design.
     */
    @Expose
    @SerializedName("wishlist_id")
    private Long wishlistId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("designer")
    private String designer;
    /**
     * price, discountPrice and discountPercent are three separate keys; nothing here computes one
     * from the others.
     */
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("discount_price")
    private Double discountPrice;
    @Expose
    @SerializedName("discount_percent")
    private Double discountPercent;
    @Expose
    @SerializedName("rating")
    private Float rating;
    @Expose
    @SerializedName("total_review")
    private Integer totalReview;
    /**
     * Starts false, and Gson builds this class through its implicit no-arg constructor, so a
     * missing key leaves it false; an explicit JSON null still replaces it with null.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified = false;
    @Expose
    @SerializedName("product_offer")
    private ProductOffer productOffer;
    @Expose
    @SerializedName("sizes")
    private Sizes sizes;

    public Integer getId() {
        return id;
    }

    public Long getWishlistId() {
        return wishlistId;
    }

    public void setWishlistId(Long wishlistId) {
        this.wishlistId = wishlistId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public Double getPrice() {
        return price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public Float getRating() {
        return rating;
    }

    public Integer getTotalReview() {
        return totalReview;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public Sizes getSizes() {
        return sizes;
    }
}
