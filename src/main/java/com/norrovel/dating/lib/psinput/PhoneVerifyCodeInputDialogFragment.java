/*
 * A dialog whose two listeners come in through newInstance and whose phone number comes through
 * its arguments. onCreateView shows the number, connects the buttons to the listeners and makes
 * focus changes recolour the input's background. The tip, empty-input, focusable and colour
 * setters touch the views, so they must run after onCreateView.
 */
package com.norrovel.dating.lib.psinput;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Asks for the code sent to the phone: "verify" hands it on, "get code again" asks for a new one.
 * Its input's border colours can follow its focus; made unfocusable, the input takes focus again
 * when tapped.
 */
public class PhoneVerifyCodeInputDialogFragment extends DialogFragment {

    public interface VerifyPhoneNumber {
        void verifyPhoneNumber(String code);
    }

    public interface GetVerifyCodeAgain {
        void getVerifyCodeAgain();
    }

    private VerifyPhoneNumber verifyPhoneNumber;
    private GetVerifyCodeAgain getVerifyCodeAgain;
    private TextView tvVerifyTip;
    private EditText etVerifyCode;
    private boolean focusColorChangeEnable;
    private int borderFocusedColor = R.color.text_theme;
    private int borderNotFocusedColor = R.color.text_theme_disable;

    /**
     * The listeners live only in fields, while the phone number goes into the arguments Bundle
     * that onCreateView reads back.
     */
    public static PhoneVerifyCodeInputDialogFragment newInstance(String title, String phone, VerifyPhoneNumber verifyPhoneNumber, GetVerifyCodeAgain getVerifyCodeAgain) {
        PhoneVerifyCodeInputDialogFragment fragment = new PhoneVerifyCodeInputDialogFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        fragment.setArguments(args);
        fragment.verifyPhoneNumber = verifyPhoneNumber;
        fragment.getVerifyCodeAgain = getVerifyCodeAgain;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_phone_verify, container, false);
        ((TextView) view.findViewById(R.id.tvVerifyPhone)).setText(getString(R.string.tips_code_sent_to, getArguments().getString("phone")));
        tvVerifyTip = view.findViewById(R.id.tvVerifyTip);
        etVerifyCode = view.findViewById(R.id.etVerifyCode);
        // Every gain or loss of focus redraws the background through showBorder.
        etVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showBorder();
            }
        });
        etVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapped while unfocusable: it takes focus again for the new code
                setFocusable(true);
                etVerifyCode.requestFocus();
            }
        });
        view.findViewById(R.id.btnVerifyCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the trimmed text. An empty input still reaches the listener as an
                // empty string, so any check on the code belongs in the listener.
                verifyPhoneNumber.verifyPhoneNumber(etVerifyCode.getText().toString().trim());
            }
        });
        view.findViewById(R.id.tvGetCodeAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCodeAgain.getVerifyCodeAgain();
            }
        });
        return view;
    }

    private void showBorder() {
        // Uses the focused colour only when colour change is enabled and the input has focus.
        // Enabled but unfocused, or disabled while focused, gives the not-focused colour.
        boolean focused = focusColorChangeEnable && etVerifyCode.hasFocus();
        // The fields hold colour resource ids, resolved here through the fragment's context, so
        // the fragment must be attached.
        etVerifyCode.setBackgroundColor(ContextCompat.getColor(getContext(), focused ? borderFocusedColor : borderNotFocusedColor));
    }

    public void setVerifyTipText(String text, int colorRes) {
        tvVerifyTip.setText(text);
        tvVerifyTip.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setPsInputEmpty() {
        etVerifyCode.setText("");
    }

    /**
     * Takes effect at the next focus change or colour setter, not at once.
     */
    public void setFocusColorChangeEnable(boolean enable) {
        focusColorChangeEnable = enable;
    }

    /**
     * Sets both flags so that focus by touch follows too. After setFocusable(false), only the
     * input's click listener makes it focusable again.
     */
    public void setFocusable(boolean focusable) {
        etVerifyCode.setFocusable(focusable);
        etVerifyCode.setFocusableInTouchMode(focusable);
    }

    public void setBorderNotFocusedColor(int colorRes) {
        // Redraws at once, so the new colour shows without waiting for a focus change.
        borderNotFocusedColor = colorRes;
        showBorder();
    }

    public void setBorderFocusedColor(int colorRes) {
        // Redraws at once, so the new colour shows without waiting for a focus change.
        borderFocusedColor = colorRes;
        showBorder();
    }
}
