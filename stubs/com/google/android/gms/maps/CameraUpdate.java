// Stand-in for Google Play services' maps: CameraUpdate, a camera move made by
// CameraUpdateFactory and carried out by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    /** A move to a target and zoom level. */
    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mWidth = 0;
        mHeight = 0;
        mPadding = 0;
    }

    /** A move that fits bounds in a width x height box (0 x 0 = the map's size) less padding. */
    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        mTarget = null;
        mZoom = 0;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    /**
     * The camera after this update, for a map of mapWidth x mapHeight pixels. At zoom z the
     * world is 256 * 2^z density-independent pixels wide in the Mercator projection.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, clampZoom(mZoom), current.tilt, current.bearing);
        }
        int width = mWidth > 0 ? mWidth : mapWidth;
        int height = mHeight > 0 ? mHeight : mapHeight;
        double availableWidth = Math.max(1, width - 2 * mPadding);
        double availableHeight = Math.max(1, height - 2 * mPadding);

        double lngSpan = ((mBounds.northeast.longitude - mBounds.southwest.longitude) % 360.0
                + 360.0) % 360.0;
        double southY = mercatorY(mBounds.southwest.latitude);
        double northY = mercatorY(mBounds.northeast.latitude);
        double lngFraction = Math.max(lngSpan / 360.0, 1e-12);
        double latFraction = Math.max((northY - southY) / (2 * Math.PI), 1e-12);

        double tile = 256.0 * density;
        double zoomLng = log2(availableWidth / (tile * lngFraction));
        double zoomLat = log2(availableHeight / (tile * latFraction));
        float zoom = clampZoom((float) Math.min(zoomLng, zoomLat));

        double centreLat = Math.toDegrees(Math.atan(Math.sinh((southY + northY) / 2.0)));
        LatLng centre = new LatLng(centreLat, mBounds.southwest.longitude + lngSpan / 2.0);
        return new CameraPosition(centre, zoom, 0, 0);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
