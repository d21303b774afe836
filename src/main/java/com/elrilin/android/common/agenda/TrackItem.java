/*
 * Gson-mapped item with an id and a JSON "class" field, stored as klass because class is a
 * reserved word.
 */
package com.elrilin.android.common.agenda;

import com.google.gson.annotations.SerializedName;

public class TrackItem {
    @SerializedName("id")
    private String id;
    @SerializedName("class")
    private String klass;

    public String getId() {
        return id;
    }
}
