// Stand-in for the routing SDK's BuiltInInterceptor: adds the headers every SDK request to the ride
// server carries (the app's region eligibility and, when there is one, the user's token).
package com.elrilin.android.tripkit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BuiltInInterceptor implements Interceptor {

    private final Configs configs;

    BuiltInInterceptor(Configs configs) {
        this.configs = configs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder()
                .header("X-TripGo-RegionEligibility", configs.regionEligibility());
        String userToken = configs.userTokenProvider() != null ? configs.userTokenProvider().call() : null;
        if (userToken != null) {
            request.header("userToken", userToken);
        }
        return chain.proceed(request.build());
    }
}
