// Stand-in for the routing SDK's booking: a one-tap ride offer for a trip segment, with price and
// pick-up time; it travels between screens as a Parcelable.
package com.elrilin.android.tripkit.booking;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.JsonAdapter;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
@JsonAdapter(GsonAdaptersQuickBooking.class)
public abstract class QuickBooking implements Parcelable {

    @Nullable
    public abstract String bookingURL();

    @Nullable
    public abstract String tripUpdateURL();

    @Nullable
    public abstract String imageURL();

    @Nullable
    public abstract String title();

    @Nullable
    public abstract String subtitle();

    @Nullable
    public abstract String bookingTitle();

    @Nullable
    public abstract String priceString();

    @Value.Default
    public float price() {
        return 0;
    }

    @Value.Default
    public float priceInUSD() {
        return 0;
    }

    /**
     * Seconds until pick-up.
     */
    @Value.Default
    public float eta() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookingURL());
        dest.writeString(tripUpdateURL());
        dest.writeString(imageURL());
        dest.writeString(title());
        dest.writeString(subtitle());
        dest.writeString(bookingTitle());
        dest.writeString(priceString());
        dest.writeFloat(price());
        dest.writeFloat(priceInUSD());
        dest.writeFloat(eta());
    }

    public static final Creator<QuickBooking> CREATOR = new Creator<QuickBooking>() {
        @Override
        public QuickBooking createFromParcel(Parcel source) {
            return ImmutableQuickBooking.builder()
                    .bookingURL(source.readString())
                    .tripUpdateURL(source.readString())
                    .imageURL(source.readString())
                    .title(source.readString())
                    .subtitle(source.readString())
                    .bookingTitle(source.readString())
                    .priceString(source.readString())
                    .price(source.readFloat())
                    .priceInUSD(source.readFloat())
                    .eta(source.readFloat())
                    .build();
        }

        @Override
        public QuickBooking[] newArray(int size) {
            return new QuickBooking[size];
        }
    };
}
