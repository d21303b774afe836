// Stand-in for the Facebook Android SDK: CallbackManager, which the app hands its activity
// results. The stand-in's login answers without an activity (see login.LoginManager), so no
// activity result is Facebook's and onActivityResult reports it did not handle one.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
