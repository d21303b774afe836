/*
 * Holds a user profile: name, gender, rating, smoker and talker flags, review and reliability
 * counts, contact details, image and status. Instances come from Gson via the annotated keys, from
 * the overloaded constructors that each delegate to init, from a JSONObject with its own key
 * names, or from a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.util.XarUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User model for storing user related information
 */
public class XarUser implements Parcelable {
    /**
     * Filled only by Gson or from a parcel; no constructor or setter here assigns it.
     */
    @SerializedName("Status")
    String mStatus;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Gender")
    private String gender;
    @SerializedName("Rating")
    private int rating;
    @SerializedName("Smoker")
    private boolean smoker;
    @SerializedName("Talker")
    private boolean talker;
    /**
     * These have no key annotation; the JSONObject constructor sets both to 0, and the overloads
     * take them as arguments or default them to 0.
     */
    private int reviews;
    private int reliability;
    @SerializedName("Email")
    private String email;
    @SerializedName("Phone")
    private String mobileNumber;
    @SerializedName("ImageURL")
    private String imageURL;

    /**
     * The overloads differ only in which values they supply. Omitted counts become 0 and an
     * omitted image URL becomes null, all through init.
     */
    public XarUser(String firstName, String lastName, String gender, int reviews, int reliability, int rating, boolean smoker, boolean talker, String imageURL) {
        init(firstName, lastName, gender, reviews, reliability, rating, 0, smoker, talker, imageURL);
    }

    public XarUser(String firstName, String lastName, String gender, int reviews, int reliability, int rating, boolean smoker, boolean talker) {
        init(firstName, lastName, gender, reviews, reliability, rating, 0, smoker, talker, null);
    }

    public XarUser(String firstName, String lastName, String gender, int reviews, int reliability, int rating, int additionalPassenger, boolean smoker, boolean talker) {
        init(firstName, lastName, gender, reviews, reliability, rating, additionalPassenger, smoker, talker, null);
    }

    public XarUser(String firstName, String lastName, String gender, boolean smoker, boolean talker) {
        init(firstName, lastName, gender, 0, 0, 0, 0, smoker, talker, null);
    }


    /**
     * Reads the lowercase keys gender, smoker, talker and email, and reads email only when
     * present. A missing required key prints the JSONException and leaves later fields at their
     * defaults. For example, a missing LastName leaves lastName, gender and email null and both
     * flags false.
     */
    public XarUser(JSONObject xarUser) {
        try {
            this.firstName = xarUser.getString("FirstName");
            this.lastName = xarUser.getString("LastName");
            this.gender = xarUser.getString("gender");
            this.smoker = xarUser.getBoolean("smoker");
            this.talker = xarUser.getBoolean("talker");
            if (xarUser.has("email")) {
                this.email = xarUser.getString("email");
            }
            // The counts are set to zero here and are not read from the JSON.
            this.reviews = 0;
            this.reliability = 0;
            this.rating = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Called by all four public constructors. It sets the names, gender, counts, rating, flags and
     * image URL, while status, email and mobile number stay null.
     */
    private void init(String firstName, String lastName, String gender, int reviews, int reliability, int rating, int additionalPassenger, boolean smoker, boolean talker, String imageURL) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.reviews = reviews;
        this.reliability = reliability;
        this.rating = rating;
        this.smoker = smoker;
        this.talker = talker;
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        // Returns the stored value passed through XarUtils.getImageURL, while the parcel carries
        // the raw field.
        return XarUtils.getImageURL(this.imageURL);
    }

    public String getmStatus() {
        return mStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public int getReliability() {
        return reliability;
    }

    public void setReliability(int reliability) {
        this.reliability = reliability;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isSmoker() {
        return smoker;
    }

    public void setSmoker(boolean smoker) {
        this.smoker = smoker;
    }

    public boolean isTalker() {
        return talker;
    }

    public void setTalker(boolean talker) {
        this.talker = talker;
    }

    public boolean isMale() {
        // Comparison is case-sensitive. A null gender, Male or M counts as male, and any other
        // value, such as F or lowercase male, counts as female through isFemale.
        return gender == null || (gender.equals("Male") || gender.equals("M"));
    }

    public boolean isFemale() {
        // As the negation of isMale, the two never agree, and a null gender is never female.
        return !isMale();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is status, first and last name, gender, rating, the two flags as bytes, reviews,
        // reliability, email, phone, image, and the Parcel constructor reads in this order.
        dest.writeString(this.mStatus);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.gender);
        dest.writeInt(this.rating);
        dest.writeByte(this.smoker ? (byte) 1 : (byte) 0);
        dest.writeByte(this.talker ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reviews);
        dest.writeInt(this.reliability);
        dest.writeString(this.email);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.imageURL);
    }

    protected XarUser(Parcel in) {
        this.mStatus = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.gender = in.readString();
        this.rating = in.readInt();
        this.smoker = in.readByte() != 0;
        this.talker = in.readByte() != 0;
        this.reviews = in.readInt();
        this.reliability = in.readInt();
        this.email = in.readString();
        this.mobileNumber = in.readString();
        this.imageURL = in.readString();
    }

    public static final Parcelable.Creator<XarUser> CREATOR = new Parcelable.Creator<XarUser>() {
        @Override
        public XarUser createFromParcel(Parcel source) {
            return new XarUser(source);
        }

        @Override
        public XarUser[] newArray(int size) {
            return new XarUser[size];
        }
    };
}
