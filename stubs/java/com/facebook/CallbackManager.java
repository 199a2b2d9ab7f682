// Stand-in for the Facebook SDK callback manager: passes activity results to the login callback
// registered with it through LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public final class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, resultCode, data);
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
