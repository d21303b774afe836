// Stand-in for the routing SDK's account component: gives the account service, built on TripKit.
package com.elrilin.android.tripkit.account;

import com.elrilin.android.tripkit.TripKit;

import dagger.Component;

@Component(dependencies = TripKit.class)
public interface AccountComponent {

    AccountService accountService();
}
