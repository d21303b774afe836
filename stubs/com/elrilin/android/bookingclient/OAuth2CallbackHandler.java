// Stand-in for the routing SDK's booking client: handles the redirect that ends a provider's OAuth
// sign-in, keeps the sign-in on the device and gives back the form that asked for it.
package com.elrilin.android.bookingclient;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.AccessTokenResponse;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.ExternalOAuth;
import com.elrilin.android.tripkit.booking.ExternalOAuthService;
import com.elrilin.android.tripkit.booking.ImmutableAccessTokenResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OAuth2CallbackHandler {
    private final ExternalOAuthService externalOAuthService;
    private final OkHttpClient httpClient;
    private final Gson gson;

    public OAuth2CallbackHandler(ExternalOAuthService externalOAuthService, OkHttpClient httpClient, Gson gson) {
        this.externalOAuthService = externalOAuthService;
        this.httpClient = httpClient;
        this.gson = gson;
    }

    /**
     * The redirect carries the code and, as its state, the URL of the OAuth form that started the
     * sign-in. The code is exchanged for a token at the server's booking/oauth/token; the token is
     * kept under the form's value (the provider's name), and the form is emitted with it filled in.
     */
    public Observable<BookingForm> handleURL(Activity activity, final Uri uri) {
        return Observable.fromCallable(new Callable<BookingForm>() {
            @Override
            public BookingForm call() throws Exception {
                String code = uri.getQueryParameter("code");
                String formUrl = uri.getQueryParameter("state");
                if (code == null || formUrl == null) {
                    throw new IOException("The sign-in did not complete: " + uri);
                }
                AccessTokenResponse token = exchangeCode(code);
                BookingForm form = gson.fromJson(fetch(new Request.Builder().url(formUrl).build()), BookingForm.class);
                if (form.getValue() == null) {
                    throw new IOException("The form at " + formUrl + " names no provider");
                }
                ExternalOAuth externalOAuth = externalOAuthService
                        .saveAsync(form.getValue().toString(), token)
                        .toBlocking()
                        .single();
                form.setAuthData(externalOAuth);
                return form;
            }
        }).subscribeOn(Schedulers.io());
    }

    private AccessTokenResponse exchangeCode(String code) throws IOException {
        String tokenUrl = TripKit.singleton().getBaseUrl() + "booking/oauth/token";
        Request request = new Request.Builder()
                .url(tokenUrl)
                .post(new FormBody.Builder()
                        .add("grant_type", "authorization_code")
                        .add("code", code)
                        .build())
                .build();
        JsonObject json = new JsonParser().parse(fetch(request)).getAsJsonObject();
        JsonElement refreshToken = json.get("refresh_token");
        return ImmutableAccessTokenResponse.builder()
                .accessToken(json.get("access_token").getAsString())
                .tokenType(json.get("token_type").getAsString())
                .expiresIn(json.get("expires_in").getAsInt())
                .refreshToken(refreshToken == null || refreshToken.isJsonNull() ? null : refreshToken.getAsString())
                .build();
    }

    private String fetch(Request request) throws IOException {
        Response response = httpClient.newCall(request).execute();
        try {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url() + ": " + body);
            }
            return body;
        } finally {
            response.close();
        }
    }
}
