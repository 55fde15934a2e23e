package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK 4.x (see com.facebook.FacebookSdk): Facebook's login screen is not
 * rebuilt. A login approves only the token a test's own call (or the start's sample) handed to
 * approveNextLogin, once; with none, the login is cancelled.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private AccessToken approved;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The user signs in to Facebook with this token at the next login. */
    public synchronized void approveNextLogin(AccessToken accessToken) {
        approved = accessToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token;
        synchronized (this) {
            token = approved;
            approved = null;
        }
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    target.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
