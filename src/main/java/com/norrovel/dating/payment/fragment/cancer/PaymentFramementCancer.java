/*
 * Gives BasePaymentFragment the purchases-screen layout, and the fragment builds the item rows
 * inside it.
 */
package com.norrovel.dating.payment.fragment.cancer;

import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;

/**
 * The items of the purchases screen.
 */
public class PaymentFramementCancer extends BasePaymentFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_payment_cancer;
    }
}
