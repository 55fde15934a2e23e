package com.norrovel.dating.basic.profile.activity;

/**
 * The ID verification: a picture of an ID, as VerifyActivity sends it ("verify_type" 0).
 */
public class VerifyIDActivity extends VerifyActivity {
}
