// Stand-in for the routing SDK's ScheduledStop: a public transport stop, a named location with its
// stop code.
package com.elrilin.android.common.model;

public class ScheduledStop extends Location {

    private String code;

    public String getCode() {
        return code;
    }
}
