// Stand-in for the routing SDK's account: the body of a sign-up request.
package com.elrilin.android.tripkit.account;

import org.immutables.value.Value;

@Value.Immutable
public abstract class SignUpBody {
    public abstract String name();

    public abstract String username();

    public abstract String password();
}
