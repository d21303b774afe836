// Stand-in for the routing SDK's account: the body of a log-in request.
package com.elrilin.android.tripkit.account;

import org.immutables.value.Value;

@Value.Immutable
public abstract class LogInBody {
    public abstract String username();

    public abstract String password();
}
