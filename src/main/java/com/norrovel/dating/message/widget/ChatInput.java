package com.norrovel.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrovel.dating.message.R;

/**
 * The chat's input bar: the text, a send button, and buttons for a gallery image and a photo.
 * Until replying is allowed the bar is disabled.
 */
public class ChatInput extends LinearLayout {

    public enum InputMode {
        NONE, TEXT
    }

    public interface OnEditListener {
        void sendImage();

        void sendPhoto();

        void sendMsg();

        void sending();

        boolean checkNetwork();
    }

    private final EditText etInput;
    private final View btnSend;
    private final View btnImage;
    private final View btnPhoto;
    private OnEditListener listener;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_chat_input, this);
        etInput = findViewById(R.id.etChatInput);
        btnSend = findViewById(R.id.btnChatSend);
        btnImage = findViewById(R.id.btnChatImage);
        btnPhoto = findViewById(R.id.btnChatPhoto);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.sending();
                    listener.sendMsg();
                }
            }
        });
        btnImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.sendImage();
                }
            }
        });
        btnPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.sendPhoto();
                }
            }
        });
    }

    /** NONE takes the focus from the text, and the keyboard with it. */
    public void setInputMode(InputMode mode) {
        if (mode == InputMode.NONE) {
            etInput.clearFocus();
        } else {
            etInput.requestFocus();
        }
    }

    /** Whether I may reply: the text and the buttons are enabled only then. */
    public void refreshReplyState(boolean canReply) {
        etInput.setEnabled(canReply);
        btnSend.setEnabled(canReply);
        btnImage.setEnabled(canReply);
        btnPhoto.setEnabled(canReply);
    }

    public void setHint(String hint) {
        etInput.setHint(hint);
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        etInput.setText(text);
        etInput.setSelection(etInput.length());
    }

    public CharSequence getText() {
        return etInput.getText();
    }

    /** Stops handing the bar's actions on, as its screen closes. */
    public void clearTextChangedListener() {
        listener = null;
    }
}
