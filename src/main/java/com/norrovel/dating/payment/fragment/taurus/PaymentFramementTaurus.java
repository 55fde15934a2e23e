package com.norrovel.dating.payment.fragment.taurus;

import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;

/**
 * The items of the full-screen payment screen.
 */
public class PaymentFramementTaurus extends BasePaymentFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_payment_taurus;
    }
}
