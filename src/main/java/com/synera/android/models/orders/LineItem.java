/*
 * Models one item of a placed order, carries the user's return choices, and can travel between
 * Android components as a Parcelable. Gson fills the order data from JSON; setters exist only for
 * the return fields, and since those are @Expose'd too they are included when Gson serializes the
 * item. writeToParcel and the Parcel constructor must handle the same 22 values in the same order
 * with matching write and read calls, and CREATOR is how Android rebuilds the object.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineItem implements Parcelable {

    /**
     * Held as a Double, not an integer type, and parcelled through writeValue, so a null id
     * survives the round trip.
     */
    @Expose
    @SerializedName("line_item_id")
    private Double lineItemId;
    @Expose
    @SerializedName("design_id")
    private Long designId;
    /**
     * A String here while designId is a Long, so it is parcelled with writeString rather than
     * writeValue.
     */
    @Expose
    @SerializedName("designer_id")
    private String designerId;
    @Expose
    @SerializedName("designer_name")
    private String designerName;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Both come only from JSON; the return setters do not check returnable, so they accept values
     * even when it is false.
     */
    @Expose
    @SerializedName("returnable")
    private Boolean returnable;
    @Expose
    @SerializedName("non_returnable_reason")
    private String nonReturnableReason;
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    /**
     * currency_symbol, hex_symbol and string_symbol are three separate keys, each parcelled as its
     * own string.
     */
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("quantity")
    private Integer quantity;
    /**
     * Starts false because Gson uses the public no-arg constructor, so a missing key leaves false;
     * an explicit JSON null replaces it, and writeValue and readValue carry that null across a
     * parcel.
     */
    @Expose
    @SerializedName("synera_certified")
    private Boolean syneraCertified = false;
    /**
     * Types from this same package; they must be Parcelable, since writeToParcel passes them to
     * writeParcelable.
     */
    @Expose
    @SerializedName("sizes")
    private Sizes sizes;
    @Expose
    @SerializedName("variant")
    private Variant variant;
    /**
     * Parcelled with writeTypedList and rebuilt with LineItemAddon.CREATOR; a null list goes
     * across as a count of -1 and comes back as null, not as an empty list.
     */
    @Expose
    @SerializedName("line_item_addons")
    private List<LineItemAddon> lineItemAddons;
    /**
     * Set on the device while the user picks what to return: whether this item is picked, and
     * how many of it, why and with which comment and photo it goes back.
     */
    @Expose
    @SerializedName("checked")
    private Boolean checked = false;
    /**
     * Not bounded by quantity or tied to checked here; it is stored exactly as set.
     */
    @Expose
    @SerializedName("return_quantity")
    private Integer returnQuantity;
    @Expose
    @SerializedName("return_reason")
    private String returnReason;
    @Expose
    @SerializedName("return_comment")
    private String returnComment;
    /**
     * Nested into this item's parcel, so a long content string in the image makes the whole
     * LineItem parcel large, which counts against the Binder transaction size limit when passed in
     * an Intent.
     */
    @Expose
    @SerializedName("return_image")
    private ReturnImage returnImage;

    public Double getLineItemId() {
        return lineItemId;
    }

    public Long getDesignId() {
        return designId;
    }

    public String getDesignerId() {
        return designerId;
    }

    public String getDesignerName() {
        return designerName;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getReturnable() {
        return returnable;
    }

    public String getNonReturnableReason() {
        return nonReturnableReason;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public Integer getQuantity() {
        return quantity;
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

    public Boolean getChecked() {
        return checked;
    }

    /**
     * Accepts null; getChecked then returns null rather than false.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getReturnQuantity() {
        return returnQuantity;
    }

    public void setReturnQuantity(Integer returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getReturnComment() {
        return returnComment;
    }

    public void setReturnComment(String returnComment) {
        this.returnComment = returnComment;
    }

    public ReturnImage getReturnImage() {
        return returnImage;
    }

    public void setReturnImage(ReturnImage returnImage) {
        this.returnImage = returnImage;
    }


    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special-contents flag applies.
        return 0;
    }

    /**
     * Written in field order; LineItem(Parcel) reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed numbers and Booleans because it writes a type tag and
        // accepts null; writeDouble or writeInt could not carry a missing value.
        dest.writeValue(this.lineItemId);
        dest.writeValue(this.designId);
        dest.writeString(this.designerId);
        dest.writeString(this.designerName);
        dest.writeString(this.title);
        dest.writeValue(this.returnable);
        dest.writeString(this.nonReturnableReason);
        dest.writeString(this.hexSymbol);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.strCurrencySymbol);
        dest.writeString(this.price);
        dest.writeString(this.total);
        dest.writeValue(this.quantity);
        dest.writeValue(this.syneraCertified);
        // flags is passed through so nested Parcelables see the same write flags this item was
        // given.
        dest.writeParcelable(this.sizes, flags);
        dest.writeParcelable(this.variant, flags);
        // For a list of 2 add-ons this writes the count 2 followed by each entry; for null it
        // writes -1 and nothing else.
        dest.writeTypedList(this.lineItemAddons);
        dest.writeValue(this.checked);
        dest.writeValue(this.returnQuantity);
        dest.writeString(this.returnReason);
        dest.writeString(this.returnComment);
        dest.writeParcelable(this.returnImage, flags);
    }

    /**
     * Gson constructs parsed items through this constructor, which is why the false defaults of
     * syneraCertified and checked apply to them.
     */
    public LineItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping returnReason and returnComment in
     * only one of the two methods would silently swap the two texts, and moving a readValue past a
     * readString would misread the data that follows.
     */
    protected LineItem(Parcel in) {
        // readValue returns Object, so each result is cast back to the boxed type writeValue
        // received; a null written earlier comes back as null.
        this.lineItemId = (Double) in.readValue(Double.class.getClassLoader());
        this.designId = (Long) in.readValue(Long.class.getClassLoader());
        this.designerId = in.readString();
        this.designerName = in.readString();
        this.title = in.readString();
        this.returnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nonReturnableReason = in.readString();
        this.hexSymbol = in.readString();
        this.currencySymbol = in.readString();
        this.strCurrencySymbol = in.readString();
        this.price = in.readString();
        this.total = in.readString();
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.syneraCertified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readParcelable uses the class loader to find the nested type's CREATOR and returns null
        // where writeParcelable wrote null.
        this.sizes = in.readParcelable(Sizes.class.getClassLoader());
        this.variant = in.readParcelable(Variant.class.getClassLoader());
        this.lineItemAddons = in.createTypedArrayList(LineItemAddon.CREATOR);
        this.checked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.returnQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.returnReason = in.readString();
        this.returnComment = in.readString();
        this.returnImage = in.readParcelable(ReturnImage.class.getClassLoader());
    }

    /**
     * Must be a public static field named exactly CREATOR; Android looks it up by that name when
     * unparcelling a LineItem.
     */
    public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        @Override
        public LineItem[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new LineItem[size];
        }
    };
}
