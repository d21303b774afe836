/*
 * Readable and writable latitude and longitude pair, both doubles.
 */
package com.elrilin.android.common.model;

public interface ILatLon {
    double getLat();
    double getLon();

    void setLat(double value);
    void setLon(double value);
}
