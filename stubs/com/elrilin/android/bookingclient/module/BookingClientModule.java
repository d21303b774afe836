// Stand-in for the routing SDK's booking client module: the Dagger bindings of the booking screens
// (bus, HTTP client, Gson, Picasso, error view model) and of the OAuth callback handler.
package com.elrilin.android.bookingclient.module;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrilin.android.bookingclient.OAuth2CallbackHandler;
import com.elrilin.android.bookingclient.viewmodel.BookingErrorViewModel;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.ExternalOAuthService;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormFieldJsonAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@Module
public class BookingClientModule {
    private final Context context;

    public BookingClientModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Provides
    OAuth2CallbackHandler getOAuth2CallbackHandler(ExternalOAuthService externalOAuthService) {
        return new OAuth2CallbackHandler(externalOAuthService, provideHttpClient(), provideGson());
    }

    @Provides
    @Singleton
    Bus provideBus() {
        return new Bus();
    }

    @Provides
    OkHttpClient provideHttpClient() {
        return TripKit.singleton().getOkHttpClient3();
    }

    @Provides
    Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapter(FormField.class, new FormFieldJsonAdapter())
                .create();
    }

    @Provides
    BookingErrorViewModel bookingErrorViewModel(Gson gson) {
        return new BookingErrorViewModel(gson);
    }

    @Provides
    Context provideContext() {
        return context;
    }

    /**
     * Picasso loading its images through the OkHttp 3 client.
     */
    @Provides
    @Singleton
    Picasso picasso(Context context, final OkHttpClient httpClient) {
        return new Picasso.Builder(context)
                .downloader(new Downloader() {
                    @Override
                    public Response load(Uri uri, int networkPolicy) throws IOException {
                        okhttp3.Response response = httpClient.newCall(
                                new Request.Builder().url(uri.toString()).build()).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new ResponseException(response.code() + " " + response.message(),
                                    networkPolicy, response.code());
                        }
                        return new Response(response.body().byteStream(), response.cacheResponse() != null,
                                response.body().contentLength());
                    }

                    @Override
                    public void shutdown() {
                    }
                })
                .build();
    }
}
