/*
 * Holds one design entry from a search-results JSON payload, which Gson fills by reflection and
 * the rest of the app then reads through plain getters and setters. Keys given by @SerializedName
 * map snake_case JSON names onto these fields, and fields without it match keys by their own name.
 * Every field is a boxed or reference type, so a key that is missing or null in the response
 * leaves the field null rather than zero or false.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Design {

    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * As an Integer, a JSON id with a fractional part, such as 12.5, makes Gson throw a
     * JsonSyntaxException during parsing instead of truncating it.
     */
    @Expose
    private Integer id;
    @Expose
    private String title;
    @Expose
    private Float rating;
    /**
     * Typed as Object, Gson stores whatever JSON arrives here as-is: numbers become Double,
     * strings String, objects a LinkedTreeMap, arrays a List. Readers must check the runtime type
     * before casting.
     */
    @SerializedName("designer_rating")
    @Expose
    private Object designerRating;
    @SerializedName("design_href")
    @Expose
    private String designHref;
    /**
     * Price and its discounted and INR counterparts come straight from the payload, and nothing in
     * this class relates one of them to another.
     */
    @Expose
    private Double price;
    @SerializedName("inr_price")
    @Expose
    private Double inrPrice;
    @SerializedName("discount_price")
    @Expose
    private Double discountPrice;
    @SerializedName("inr_discount_price")
    @Expose
    private Double inrDiscountPrice;
    @SerializedName("discount_percent")
    @Expose
    private Double discountPercent;
    @Expose
    private String designer;
    /**
     * Parsed recursively into the Sizes model whenever the key holds a JSON object.
     */
    @Expose
    private Sizes sizes;
    @SerializedName("total_review")
    @Expose
    private Integer totalReview;

    /**
     * Gson reads this field as a whole number into a Long. The class keeps it exactly as received
     * and never converts or checks it.
     */
    @Expose
    @SerializedName("promotion_offer_end_time")
    private Long promotionOfferEndTime;

    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified;

    @Expose
    @SerializedName("product_offer")
    private ProductOffer productOffer;

    /**
     * Read from the wishlist_id key. It stays null when the response omits that key.
     */
    @Expose
    @SerializedName("wishlist_id")
    private Long wishListId;


    public ProductOffer getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(ProductOffer productOffer) {
        this.productOffer = productOffer;
    }


    /**
     * Can return null, so unboxing it straight into a boolean condition throws a
     * NullPointerException when the flag was absent from the response.
     */
    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
    }

    public Long getPromotionOfferEndTime() {
        return promotionOfferEndTime;
    }

    public void setPromotionOfferEndTime(Long promotionOfferEndTime) {
        this.promotionOfferEndTime = promotionOfferEndTime;
    }

    public Long getWishListId() {
        return wishListId;
    }

    public void setWishListId(Long wishListId) {
        this.wishListId = wishListId;
    }

    /**
     * @return The categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @param categoryName The category_name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The rating
     */
    public Float getRating() {
        return rating;
    }

    /**
     * @param rating The rating
     */
    public void setRating(Float rating) {
        this.rating = rating;
    }

    /**
     * @return The designerRating
     */
    public Object getDesignerRating() {
        // Returns the raw Gson-built value, which may be a Double, String, Map or List depending
        // on the payload.
        return designerRating;
    }

    /**
     * @param designerRating The designer_rating
     */
    public void setDesignerRating(Object designerRating) {
        this.designerRating = designerRating;
    }

    /**
     * @return The designHref
     */
    public String getDesignHref() {
        return designHref;
    }

    /**
     * @param designHref The design_href
     */
    public void setDesignHref(String designHref) {
        this.designHref = designHref;
    }

    /**
     * @return The price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * @param price The price
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * @return The inrPrice
     */
    public Double getInrPrice() {
        return inrPrice;
    }

    /**
     * @param inrPrice The inr_price
     */
    public void setInrPrice(Double inrPrice) {
        this.inrPrice = inrPrice;
    }

    /**
     * @return The discountPrice
     */
    public Double getDiscountPrice() {
        return discountPrice;
    }

    /**
     * @param discountPrice The discount_price
     */
    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * @return The inrDiscountPrice
     */
    public Double getInrDiscountPrice() {
        return inrDiscountPrice;
    }

    /**
     * @param inrDiscountPrice The inr_discount_price
     */
    public void setInrDiscountPrice(Double inrDiscountPrice) {
        this.inrDiscountPrice = inrDiscountPrice;
    }

    /**
     * @return The discountPercent
     */
    public Double getDiscountPercent() {
        return discountPercent;
    }

    /**
     * @param discountPercent The discount_percent
     */
    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    /**
     * @return The designer
     */
    public String getDesigner() {
        return designer;
    }

    /**
     * @param designer The designer
     */
    public void setDesigner(String designer) {
        this.designer = designer;
    }

    /**
     * @return The sizes
     */
    public Sizes getSizes() {
        return sizes;
    }

    /**
     * @param sizes The sizes
     */
    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    /**
     * @return The totalReview
     */
    public Integer getTotalReview() {
        return totalReview;
    }

    /**
     * @param totalReview The total_review
     */
    public void setTotalReview(Integer totalReview) {
        // Setters store the value as given without validation, so callers can set null or negative
        // counts.
        this.totalReview = totalReview;
    }

}
