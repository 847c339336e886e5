/*
 * Maps a product's JSON onto one object through Gson field names. It holds scalars such as title,
 * prices and symbol strings, nested objects like Designer, ProductOffer, Specifications and
 * VariantSizeChart, and lists of categories, images, reviews, offers, add-on types and variants.
 * Only averageRating, totalReview and wishlistCount have setters, so those three can be changed on
 * the parsed object. Numbers and Booleans use wrapper types: a key missing from the JSON leaves
 * null, except the two Booleans that default to false.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.ratings.Review;
import com.synera.android.models.searchResults.ProductOffer;

import java.util.ArrayList;
import java.util.List;

public class ProductDetail {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    @SerializedName("design_share_url")
    private String designShareUrl;
    /**
     * Three symbol strings arrive under hex_symbol, string_symbol and symbol. The Java name
     * strCurrencySymbol does not match its key, string_symbol.
     */
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    /**
     * price, discountPrice and discountPercent are each null if their key is absent. Unboxing a
     * null throws NullPointerException.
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
    @SerializedName("quantity")
    private Integer quantity;
    /**
     * A number, or null while the product has no ratings.
     */
    @Expose
    @SerializedName("average_rating")
    private Object averageRating;
    @Expose
    @SerializedName("total_review")
    private Integer totalReview;
    @Expose
    @SerializedName("designer_rating")
    private Double designerRating;
    @Expose
    @SerializedName("review_opinion")
    private String reviewOpinion;
    @Expose
    @SerializedName("wishlist_count")
    private Integer wishlistCount;
    /**
     * A Long rather than an Integer, so ids beyond the int range still parse.
     */
    @Expose
    @SerializedName("wishlist_id")
    private Long wishlistId;
    @Expose
    @SerializedName("estimated_delivery_days_count")
    private Integer estimatedDeliveryDaysCount;
    @Expose
    @SerializedName("shipping_charges_info")
    private String shippingChargesInfo;
    /**
     * Held as the Long the JSON sends; no unit conversion happens here.
     */
    @Expose
    @SerializedName("promotion_offer_end_time")
    private Long promotionOfferEndTime;
    /**
     * This and stitchingAvailable are false when their keys are missing, because Gson runs the
     * no-arg constructor and its initializers. An explicit JSON null still overwrites them with
     * null.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified = false;
    @Expose
    @SerializedName("stitching_available")
    private Boolean stitchingAvailable = false;
    @Expose
    @SerializedName("designer")
    private Designer designer;
    @Expose
    @SerializedName("product_offer")
    private ProductOffer productOffer;
    @Expose
    @SerializedName("specifications")
    private Specifications specifications;
    @Expose
    @SerializedName("categories")
    private List<Category> categories;
    /**
     * Declared as ArrayList rather than List, so Gson builds an ArrayList and getImages returns
     * that concrete type.
     */
    @Expose
    @SerializedName("images")
    private ArrayList<Image> images;
    /**
     * Review comes from the ratings package, the same type that RatingsList holds.
     */
    @Expose
    @SerializedName("latest_reviews")
    private List<Review> latestReviews;
    @Expose
    @SerializedName("offers")
    private List<String> offers;
    @Expose
    @SerializedName("addon_types")
    private List<AddonType> addonTypes;
    /**
     * These are productDetail Variant objects, not the Parcelable Variant from orders.
     */
    @Expose
    @SerializedName("variants")
    private List<Variant> variants;
    @Expose
    @SerializedName("variant_size_chart")
    private VariantSizeChart variantSizeChart;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDesignShareUrl() {
        return designShareUrl;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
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

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Returns whatever Gson put in the Object field, which is null when there are no ratings. A
     * JSON 4.5 comes back as a Double 4.5, so check the type before casting.
     */
    public Object getAverageRating() {
        return averageRating;
    }

    /**
     * Accepts any Object, and getAverageRating returns it unchanged, so a caller that stores a
     * different type must handle that type when reading it back.
     */
    public void setAverageRating(Object averageRating) {
        this.averageRating = averageRating;
    }

    public Integer getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(Integer totalReview) {
        this.totalReview = totalReview;
    }

    public Double getDesignerRating() {
        return designerRating;
    }

    public String getReviewOpinion() {
        return reviewOpinion;
    }

    public Integer getWishlistCount() {
        return wishlistCount;
    }

    public void setWishlistCount(Integer wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public Long getWishlistId() {
        return wishlistId;
    }

    public Integer getEstimatedDeliveryDaysCount() {
        return estimatedDeliveryDaysCount;
    }

    public String getShippingChargesInfo() {
        return shippingChargesInfo;
    }

    public Long getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public Boolean getStitchingAvailable() {
        return stitchingAvailable;
    }

    public Designer getDesigner() {
        return designer;
    }

    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public Specifications getSpecifications() {
        return specifications;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public List<Review> getLatestReviews() {
        return latestReviews;
    }

    public List<String> getOffers() {
        return offers;
    }

    public List<AddonType> getAddonTypes() {
        return addonTypes;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public VariantSizeChart getVariantSizeChart() {
        return variantSizeChart;
    }
}
