/*
 * Gson model of one item in a placed order's details: the design's id and descriptive text, its
 * prices and ratings, its quantities and its variant. Every field is boxed (Integer, Double), so
 * any key absent from the answer reads back as null, and callers must check for null before
 * unboxing. There are only getters, so the object is filled by Gson alone.
 */
package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.orders.Variant;

public class ItemDetail {

    @Expose
    @SerializedName("design_id")
    private Integer designId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    @SerializedName("designer_name")
    private String designerName;
    @Expose
    @SerializedName("price")
    private Double price;
    /**
     * Kept apart from price; both are read as sent, and nothing here enforces any relation between
     * them.
     */
    @Expose
    @SerializedName("sold_at_price")
    private Double soldAtPrice;
    @Expose
    @SerializedName("discount")
    private Double discount;
    @Expose
    @SerializedName("rating")
    private Double rating;
    @Expose
    @SerializedName("number_of_ratings")
    private Integer numberOfRatings;
    @Expose
    @SerializedName("number_of_reviews")
    private Integer numberOfReviews;
    /**
     * quantity and actual_design_qty are two separate counts from the server, and nothing here
     * checks one against the other.
     */
    @Expose
    @SerializedName("quantity")
    private Integer quantity;
    @Expose
    @SerializedName("actual_design_qty")
    private Integer actualDesignQty;
    /**
     * The variants key maps to one Variant object from the orders package, not to a list and not
     * to the OrderReturns Variant.
     */
    @Expose
    @SerializedName("variants")
    private Variant variants;

    public Integer getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDesignerName() {
        return designerName;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSoldAtPrice() {
        return soldAtPrice;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getRating() {
        return rating;
    }

    public Integer getNumberOfRatings() {
        return numberOfRatings;
    }

    public Integer getNumberOfReviews() {
        return numberOfReviews;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getActualDesignQty() {
        return actualDesignQty;
    }

    public Variant getVariants() {
        return variants;
    }
}
