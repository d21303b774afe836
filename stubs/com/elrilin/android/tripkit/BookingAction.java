// Stand-in for the routing SDK's BookingAction: the result of an external booking action, an
// Intent for the app to start.
package com.elrilin.android.tripkit;

import android.content.Intent;

public class BookingAction {

    private final Intent data;

    BookingAction(Intent data) {
        this.data = data;
    }

    public Intent data() {
        return data;
    }
}
