// Stand-in for Google Play services' maps: BitmapDescriptor, the image of a marker. It keeps
// the drawable resource id or the bitmap it was made from; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The drawable resource id, or 0 when the image came from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The bitmap, or null when the image came from a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
