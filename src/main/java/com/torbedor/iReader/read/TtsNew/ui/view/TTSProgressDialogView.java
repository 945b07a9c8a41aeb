/*
 * Builds a dialog's content view from the tts_progress_dialog layout and forwards taps on its
 * left, right and close buttons to one DialogClickListener. A caller fills the title, the message
 * and both button labels, then sets the listener. The view keeps no state beyond those texts and
 * the listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.ui.view.DialogClickListener;

/** The content of the last-position dialog: title, message, two buttons and close. */
public class TTSProgressDialogView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mLeft;
    private final Button mRight;
    /**
     * Null until setClickListener is called; each click handler checks it, so taps before then, or
     * after setting null, do nothing.
     */
    private DialogClickListener mListener;

    public TTSProgressDialogView(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.tts_progress_dialog, this, true);
        setOrientation(VERTICAL);
        mTitle = findViewById(R.id.tts_progress_title);
        mContent = findViewById(R.id.tts_progress_content);
        mLeft = findViewById(R.id.tts_progress_left);
        mRight = findViewById(R.id.tts_progress_right);
        mLeft.setOnClickListener(v -> {
            if (mListener != null) mListener.onClickLeftBtn(v);
        });
        mRight.setOnClickListener(v -> {
            if (mListener != null) mListener.onClickRightBtn(v);
        });
        findViewById(R.id.tts_progress_close).setOnClickListener(v -> {
            if (mListener != null) mListener.onClickClose(v);
        });
    }

    public void setContent(String content, String left, String right) {
        mContent.setText(content);
        mLeft.setText(left);
        mRight.setText(right);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setClickListener(DialogClickListener listener) {
        mListener = listener;
    }
}
