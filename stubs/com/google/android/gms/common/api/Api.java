// Stand-in for Google Play services' base: Api, the name of one service a GoogleApiClient is
// built with (places, location, sign-in), with the type of options it takes.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }

        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
