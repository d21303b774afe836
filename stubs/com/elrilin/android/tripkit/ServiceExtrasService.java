// Stand-in for the routing SDK's ServiceExtrasService: the component provides one, and the app
// calls nothing on it.
package com.elrilin.android.tripkit;

public class ServiceExtrasService {

    ServiceExtrasService() {
    }
}
