package com.norrovel.dating.payment.fragment.aries;

import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;

/**
 * The items of the plain payment screen.
 */
public class PaymentFramementAries extends BasePaymentFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_payment_aries;
    }
}
