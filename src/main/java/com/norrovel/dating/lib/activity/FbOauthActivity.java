/*
 * onCreate registers the result callback, then starts the login with three read permissions. The
 * SDK's answer arrives through onActivityResult, which forwards it to callbackManager, and the
 * callback sets the result and finishes.
 */
package com.norrovel.dating.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Runs Facebook's login and answers its caller RESULT_OK when the user signed in, else
 * RESULT_CANCELED.
 */
public class FbOauthActivity extends Activity {

    /**
     * Routes the login screen's result to the registered callback; it must be the same instance
     * the callback was registered on.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // An error is answered like a cancel, so the caller cannot tell the two apart.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback never fires and the activity stays open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
