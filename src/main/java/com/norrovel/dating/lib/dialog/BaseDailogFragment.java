package com.norrovel.dating.lib.dialog;

import android.support.v4.app.DialogFragment;

import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;

/**
 * Base of the app's full-screen dialogs.
 */
public class BaseDailogFragment extends DialogFragment {

    /** Asks for the permissions through the screen the dialog is shown over. */
    public void requestRunTimePermission(String[] permissions, BasePermissionListener listener) {
        ((BaseActivity) getActivity()).requestRunTimePermission(permissions, listener);
    }
}
