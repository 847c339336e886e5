/*
 * Describes one purchased line within a designer order: whether it can be returned and why not,
 * product and designer details, prices, currency symbols, add-ons, size, variant and total. Gson
 * fills it from JSON, and it can also travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle all eighteen fields in the same order with
 * matching write and read calls, since a Parcel carries no field names. Sizes, Variant and
 * LineItemAddon are nested through their own Parcelable support.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineItem implements Parcelable{

    /**
     * Double like the designer order ids, so an integral JSON id arrives as e.g. 7.0.
     */
    @Expose
    @SerializedName("line_item_id")
    private Double lineItemId;
    @Expose
    @SerializedName("returnable")
    private Boolean returnable;
    @Expose
    @SerializedName("non_returnable_reason")
    private String nonReturnableReason;
    @Expose
    private String title;
    @Expose
    private Sizes sizes;
    @Expose
    @SerializedName("designer_name")
    private String designerName;
    @Expose
    @SerializedName("designer_id")
    private String designerId;
    @Expose
    private Integer quantity;
    /**
     * Three currency values arrive under separate keys (hex_symbol, currency_symbol,
     * string_symbol) and are stored as given, with no conversion between them.
     */
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    /**
     * Prices and totals stay strings exactly as the JSON gives them, so any arithmetic needs
     * parsing first.
     */
    @Expose
    private String price;
    @Expose
    @SerializedName("line_item_addons")
    private List<LineItemAddon> lineItemAddons;
    @Expose
    private String notes;
    @Expose
    private Variant variant;
    @Expose
    private String total;
    @Expose
    @SerializedName("design_id")
    private Long designId;
    /**
     * Defaults to false when the JSON omits synera_certified. The Parcel constructor overwrites it
     * with whatever was written, null included.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified = false;

    /**
     * No-arg constructor for Gson, so field initializers such as syneraCertified = false run on
     * parse.
     */
    public LineItem() {
    }

    public Boolean getSyneraCertified() {
        return syneraCertified;
    }

    public void setSyneraCertified(Boolean syneraCertified) {
        this.syneraCertified = syneraCertified;
    }

    /**
     *
     * @return
     *     The designId
     */
    public Long getDesignId() {
        return designId;
    }

    /**
     *
     * @param mDesignId
     *     The design_id
     */
    public void setDesignId(Long mDesignId) {
        designId = mDesignId;
    }

    public Double getLineItemId() {
        return lineItemId;
    }

    public void setLineItemId(Double lineItemId) {
        this.lineItemId = lineItemId;
    }

    /**
     *
     * @return
     *     The returnable
     */
    public Boolean getReturnable() {
        return returnable;
    }

    /**
     *
     * @param mReturnable
     *     The returnable
     */
    public void setReturnable(Boolean mReturnable) {
        returnable = mReturnable;
    }

    /**
     *
     * @return
     *     The nonReturnableReason
     */
    public String getNonReturnableReason() {
        return nonReturnableReason;
    }

    /**
     *
     * @param mNonReturnableReason
     *     The non_returnable_reason
     */
    public void setNonReturnableReason(String mNonReturnableReason) {
        nonReturnableReason = mNonReturnableReason;
    }

    /**
     *
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param mTitle
     *     The title
     */
    public void setTitle(String mTitle) {
        title = mTitle;
    }

    /**
     *
     * @return
     *     The sizes
     */
    public Sizes getSizes() {
        return sizes;
    }

    /**
     *
     * @param mSizes
     *     The sizes
     */
    public void setSizes(Sizes mSizes) {
        sizes = mSizes;
    }

    /**
     *
     * @return
     *     The designerName
     */
    public String getDesignerName() {
        return designerName;
    }

    /**
     *
     * @param mDesignerName
     *     The designer_name
     */
    public void setDesignerName(String mDesignerName) {
        designerName = mDesignerName;
    }

    /**
     *
     * @return
     *     The designerId
     */
    public String getDesignerId() {
        return designerId;
    }

    /**
     *
     * @param mDesignerId
     *     The designer_id
     */
    public void setDesignerId(String mDesignerId) {
        designerId = mDesignerId;
    }

    /**
     *
     * @return
     *     The quantity
     */
    public Integer getQuantity() {
        return quantity;
    }

    /**
     *
     * @param mQuantity
     *     The quantity
     */
    public void setQuantity(Integer mQuantity) {
        quantity = mQuantity;
    }

    /**
     *
     * @return
     *     The hexSymbol
     */
    public String getHexSymbol() {
        return hexSymbol;
    }

    /**
     *
     * @param mHexSymbol
     *     The hex_symbol
     */
    public void setHexSymbol(String mHexSymbol) {
        hexSymbol = mHexSymbol;
    }

    /**
     *
     * @return
     *     The currencySymbol
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     *
     * @param mCurrencySymbol
     *     The currencySymbol
     */
    public void setCurrencySymbol(String mCurrencySymbol) {
        currencySymbol = mCurrencySymbol;
    }

    /**
     *
     * @return
     *     The price
     */
    public String getPrice() {
        return price;
    }

    /**
     *
     * @param mPrice
     *     The price
     */
    public void setPrice(String mPrice) {
        price = mPrice;
    }

    /**
     *
     * @return
     *     The lineItemAddons
     */
    public List<LineItemAddon> getLineItemAddons() {
        return lineItemAddons;
    }

    /**
     *
     * @param mLineItemAddons
     *     The line_item_addons
     */
    public void setLineItemAddons(List<LineItemAddon> mLineItemAddons) {
        lineItemAddons = mLineItemAddons;
    }

    /**
     *
     * @return
     *     The notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     *
     * @param mNotes
     *     The notes
     */
    public void setNotes(String mNotes) {
        notes = mNotes;
    }

    /**
     *
     * @return
     *     The variant
     */
    public Variant getVariant() {
        return variant;
    }

    /**
     *
     * @param mVariant
     *     The variant
     */
    public void setVariant(Variant mVariant) {
        variant = mVariant;
    }

    /**
     *
     * @return
     *     The total
     */
    public String getTotal() {
        return total;
    }

    /**
     *
     * @param mTotal
     *     The total
     */
    public void setTotal(String mTotal) {
        total = mTotal;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public void setStrCurrencySymbol(String strCurrencySymbol) {
        this.strCurrencySymbol = strCurrencySymbol;
    }

    /**
     * Includes only title, designId and designerId; no other field appears in this output.
     */
    @Override
    public String toString() {
        return "LineItem{" +
                "title='" + title + '\'' +
                ", designId=" + designId +
                ", designerId='" + designerId + '\'' +
                '}';
    }

    /**
     * Zero declares that the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed numbers and booleans go through writeValue, which records a type tag and so carries
     * null. Strings use writeString, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.lineItemId);
        dest.writeValue(this.returnable);
        dest.writeString(this.nonReturnableReason);
        dest.writeString(this.title);
        // Writes the nested object's class name and contents, or a null marker, so readParcelable
        // can rebuild the right type.
        dest.writeParcelable(this.sizes, flags);
        dest.writeString(this.designerName);
        dest.writeString(this.designerId);
        dest.writeValue(this.quantity);
        dest.writeString(this.hexSymbol);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.strCurrencySymbol);
        dest.writeString(this.price);
        // A null list is written as length -1 and read back by createTypedArrayList as null, so
        // null and empty lists stay distinct.
        dest.writeTypedList(lineItemAddons);
        dest.writeString(this.notes);
        dest.writeParcelable(this.variant, flags);
        dest.writeString(this.total);
        dest.writeValue(this.designId);
        dest.writeValue(this.syneraCertified);
    }

    /**
     * Reads each field in the order writeToParcel wrote it. Adding, removing or reordering a field
     * on only one side would shift every later read.
     */
    protected LineItem(Parcel in) {
        // readValue returns Object, so each boxed field is cast back; the casts hold because
        // writeValue recorded the same boxed type.
        this.lineItemId = (Double) in.readValue(Double.class.getClassLoader());
        this.returnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nonReturnableReason = in.readString();
        this.title = in.readString();
        // The Sizes and Variant class loaders let the Parcel find those classes when it rebuilds
        // the nested objects.
        this.sizes = in.readParcelable(Sizes.class.getClassLoader());
        this.designerName = in.readString();
        this.designerId = in.readString();
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hexSymbol = in.readString();
        this.currencySymbol = in.readString();
        this.strCurrencySymbol = in.readString();
        this.price = in.readString();
        this.lineItemAddons = in.createTypedArrayList(LineItemAddon.CREATOR);
        this.notes = in.readString();
        this.variant = in.readParcelable(Variant.class.getClassLoader());
        this.total = in.readString();
        this.designId = (Long) in.readValue(Long.class.getClassLoader());
        this.syneraCertified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling a LineItem, including
     * inside typed lists and arrays. newArray only allocates an empty array of the requested size.
     */
    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
