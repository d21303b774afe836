// Stand-in for the routing SDK's booking client: the title and message shown when the booking
// server turns a form down.
package com.elrilin.android.bookingclient.viewmodel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class BookingErrorViewModel implements IBookingErrorViewModel {
    private final Gson gson;
    private String errorTitle;
    private String errorMessage;

    public BookingErrorViewModel(Gson gson) {
        this.gson = gson;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorTitle() {
        return errorTitle;
    }

    /**
     * Reads the body of the server's refusal, {"title": ..., "error": ...}; any other text is
     * taken as the message.
     */
    @Override
    public void read(String errorBody) {
        ErrorBody parsed = null;
        try {
            parsed = gson.fromJson(errorBody, ErrorBody.class);
        } catch (JsonParseException e) {
            // Not the server's JSON: the text is the message.
        }
        if (parsed != null && parsed.error != null) {
            errorTitle = parsed.title;
            errorMessage = parsed.error;
        } else {
            errorTitle = null;
            errorMessage = errorBody;
        }
    }

    private static class ErrorBody {
        private String title;
        private String error;
    }
}
