// Stand-in for the Instabug SDK (in-app bug reporting): it keeps what the app sends it, the user
// data and each invocation of the reporting screen, in public static fields.
package com.instabug.library;

import com.instabug.library.invocation.InstabugInvocationMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Instabug {

    /** The last user data set. */
    public static volatile String userData;

    /** Each invocation, oldest first. */
    public static final List<InstabugInvocationMode> invocations =
            Collections.synchronizedList(new ArrayList<InstabugInvocationMode>());

    private Instabug() {
    }

    public static void setUserData(String data) {
        userData = data;
    }

    /** Opens the reporting screen in the given mode; here the invocation is recorded. */
    public static void invoke(InstabugInvocationMode mode) {
        invocations.add(mode);
    }
}
