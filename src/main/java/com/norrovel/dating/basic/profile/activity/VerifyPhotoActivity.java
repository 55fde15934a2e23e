package com.norrovel.dating.basic.profile.activity;

import com.norrovel.dating.basic.R;

/**
 * The photo verification: a picture of the user, as VerifyActivity sends it (VerifyEvent type 0).
 */
public class VerifyPhotoActivity extends VerifyActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.upload_verification_photo);
    }

    @Override
    protected String kind() {
        return "photo";
    }
}
