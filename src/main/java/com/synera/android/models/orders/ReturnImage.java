/*
 * Holds three strings, set by a caller or parsed from JSON, and parcels them through writeToParcel
 * and the Parcel constructor, which must keep the same filename, content, contentType order.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo the user attaches to a returned line item: the file name, its bytes in Base64 and their
 * MIME type. Parcelled inside LineItem.
 */
public class ReturnImage implements Parcelable {

    @Expose
    @SerializedName("filename")
    private String filename;
    /**
     * Stores whatever string it is given; nothing here encodes, decodes or checks it against
     * contentType.
     */
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("content_type")
    private String contentType;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * These accessors read and write contentType, whose JSON key is "content_type".
     */
    public String getContent_type() {
        return contentType;
    }

    public void setContent_type(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special-contents flag applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three are Strings, so writeString and readString carry null values back as null.
        dest.writeString(this.filename);
        dest.writeString(this.content);
        dest.writeString(this.contentType);
    }

    /**
     * Public and empty, so Gson can build the object and callers can create it blank and fill it
     * through the setters.
     */
    public ReturnImage() {
    }

    /**
     * Must read in writeToParcel's order; swapping two lines in only one method would swap two
     * strings with no error raised.
     */
    protected ReturnImage(Parcel in) {
        this.filename = in.readString();
        this.content = in.readString();
        this.contentType = in.readString();
    }

    /**
     * The orders LineItem's Parcel constructor reaches this through readParcelable to rebuild the
     * nested image.
     */
    public static final Parcelable.Creator<ReturnImage> CREATOR = new Parcelable.Creator<ReturnImage>() {
        @Override
        public ReturnImage createFromParcel(Parcel source) {
            return new ReturnImage(source);
        }

        @Override
        public ReturnImage[] newArray(int size) {
            return new ReturnImage[size];
        }
    };
}
