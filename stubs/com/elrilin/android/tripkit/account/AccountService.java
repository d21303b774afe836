// Stand-in for the routing SDK's account service: sign-up, log-in and log-out on the ride server
// whose address the Configs give. TripKit's OkHttp 3 client adds the userToken header from the
// Configs' userTokenProvider.
package com.elrilin.android.tripkit.account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.LogOutResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AccountService {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final Gson gson = new Gson();

    @Inject
    public AccountService(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public Observable<SignUpResponse> signUpAsync(SignUpBody body) {
        return postAsync("account/esignup", body, SignUpResponse.class);
    }

    public Observable<LogInResponse> logInAsync(LogInBody body) {
        return postAsync("account/login", body, LogInResponse.class);
    }

    public Observable<LogOutResponse> logOutAsync() {
        return postAsync("account/logout", null, LogOutResponse.class);
    }

    /**
     * Posts the body as JSON on an io thread. A reply that is not 2xx fails with the server's
     * "error" text.
     */
    private <T> Observable<T> postAsync(final String path, final Object body, final Class<T> responseType) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Request request = new Request.Builder()
                        .url(TripKit.singleton().getBaseUrl() + path)
                        .post(RequestBody.create(JSON, body == null ? "" : gson.toJson(body)))
                        .build();
                Response response = httpClient.newCall(request).execute();
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException(errorMessage(text, response.code()));
                    }
                    return gson.fromJson(text, responseType);
                } finally {
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String errorMessage(String body, int code) {
        try {
            JsonElement json = new JsonParser().parse(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("error")) {
                return json.getAsJsonObject().get("error").getAsString();
            }
        } catch (RuntimeException e) {
            // Not JSON: the status code is reported instead.
        }
        return "HTTP " + code;
    }
}
