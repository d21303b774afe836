// Stand-in for the routing SDK's booking: a form the booking server hands out, read with Gson.
// An OAuth form carries the provider's sign-in link and the provider's name as its value; its
// hidden fields access_token, refresh_token and expires_in take the stored sign-in.
package com.elrilin.android.tripkit.booking;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;

public class BookingForm implements Parcelable {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(FormField.class, new FormFieldJsonAdapter())
            .create();

    private String title;
    private Object value;
    private Action action;
    private List<FormGroup> form;
    private String refreshURLForSourceObject;
    private String oauthLink;

    public static class Action {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public String getTitle() {
        return title;
    }

    public Object getValue() {
        return value;
    }

    public Action getAction() {
        return action;
    }

    public List<FormGroup> getForm() {
        return form == null ? Collections.<FormGroup>emptyList() : form;
    }

    public String getRefreshURLForSourceObject() {
        return refreshURLForSourceObject;
    }

    public boolean isOAuthForm() {
        return oauthLink != null;
    }

    public Uri getOAuthLink() {
        return oauthLink == null ? null : Uri.parse(oauthLink);
    }

    /**
     * Puts the stored sign-in into the form's access_token, refresh_token and expires_in fields.
     */
    public void setAuthData(ExternalOAuth externalOAuth) {
        for (FormGroup group : getForm()) {
            for (FormField field : group.getFields()) {
                if (field instanceof StringFormField) {
                    StringFormField stringField = (StringFormField) field;
                    if ("access_token".equals(field.getId())) {
                        stringField.setValue(externalOAuth.token());
                    } else if ("refresh_token".equals(field.getId())) {
                        stringField.setValue(externalOAuth.refreshToken());
                    } else if ("expires_in".equals(field.getId())) {
                        stringField.setValue(String.valueOf(externalOAuth.expiresIn()));
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<BookingForm> CREATOR = new Creator<BookingForm>() {
        @Override
        public BookingForm createFromParcel(Parcel source) {
            return GSON.fromJson(source.readString(), BookingForm.class);
        }

        @Override
        public BookingForm[] newArray(int size) {
            return new BookingForm[size];
        }
    };
}
