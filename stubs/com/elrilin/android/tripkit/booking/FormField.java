// Stand-in for the routing SDK's booking: one field of a booking form; its "type" names the kind.
package com.elrilin.android.tripkit.booking;

public abstract class FormField {
    private String type;
    private String id;
    private String title;
    private boolean hidden;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Hidden fields (such as the OAuth token) are sent with the form but not shown.
     */
    public boolean isHidden() {
        return hidden;
    }

    public abstract Object getValue();
}
