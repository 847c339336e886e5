/*
 * Models one row of the cart in JSON: ids, title, designer, category, currency symbols, snapshot
 * price and total as strings, quantity and stock, and nested size, variant and add-on data reused
 * from other model packages. It has only getters, so it is read-only after parsing, and unlike the
 * orders LineItem it is not Parcelable, so it cannot be put into a Bundle or Intent as one.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.Variant;
import com.synera.android.models.searchResults.Sizes;

import java.util.List;

public class LineItem {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("design_id")
    private Integer designId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("designer")
    private String designer;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    /**
     * Three currency-symbol keys are kept side by side, the same set Cart carries at its top
     * level.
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
     * snapshotPrice and total stay Strings as sent; total is not recomputed from quantity here.
     */
    @Expose
    @SerializedName("snapshot_price")
    private String snapshotPrice;
    @Expose
    @SerializedName("total")
    private String total;
    /**
     * quantity and stock are separate Integers and nothing here compares them; requiredStock is
     * its own flag from the JSON, not derived from them.
     */
    @Expose
    @SerializedName("quantity")
    private Integer quantity;
    @Expose
    @SerializedName("stock")
    private Integer stock;
    @Expose
    @SerializedName("required_stock")
    private Boolean requiredStock;
    /**
     * Unlike the wishlist Design and orders LineItem, this flag has no false default, so a missing
     * key reads as null.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified;
    /**
     * Sizes comes from the searchResults package, while Variant and LineItemAddon come from the
     * orders package.
     */
    @Expose
    @SerializedName("sizes")
    private Sizes sizes;
    @Expose
    @SerializedName("variant")
    private Variant variant;
    @Expose
    @SerializedName("line_item_addons")
    private List<LineItemAddon> lineItemAddons;

    public Integer getId() {
        return id;
    }

    public Integer getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesigner() {
        return designer;
    }

    public String getCategoryName() {
        return categoryName;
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

    public String getSnapshotPrice() {
        return snapshotPrice;
    }

    public String getTotal() {
        return total;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getStock() {
        return stock;
    }

    public Boolean getRequiredStock() {
        return requiredStock;
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Variant getVariant() {
        return variant;
    }

    public List<LineItemAddon> getLineItemAddons() {
        return lineItemAddons;
    }
}
