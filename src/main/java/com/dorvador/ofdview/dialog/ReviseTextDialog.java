/*
 * Builds a dialog entirely in code, with a text field of at least three lines above a row holding
 * cancel and OK buttons. setContent fills the field and setCallback registers the listener for
 * both buttons. Cancel calls onCancel, and OK passes the field's current text to onConfirm.
 * Neither button dismisses the dialog, so the callback has to. With no callback set, taps do
 * nothing.
 */
package com.dorvador.ofdview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits the remark of a revision: a text field with cancel and confirm buttons.
 */
public class ReviseTextDialog extends Dialog {

    public interface ReviseTextDialogCallback {
        void onCancel();

        void onConfirm(String content);
    }

    private final EditText editText;
    /**
     * Null until setCallback; the listeners read it at tap time, so it can be set or replaced
     * after construction.
     */
    private ReviseTextDialogCallback callback;

    public ReviseTextDialog(Context context) {
        super(context);
        // Converts 16 dp to pixels: a density of 2.0 gives 32 px of padding on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setMinLines(3);
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }));
        buttons.addView(button(context, android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Sends the text as it is at the moment of the tap; an empty field gives an
                    // empty string.
                    callback.onConfirm(editText.getText().toString());
                }
            }
        }));
        root.addView(buttons);
        setContentView(root);
    }

    private static Button button(Context context, int text, View.OnClickListener listener) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(listener);
        // Width 0 with weight 1 gives each button half the row, whatever its label length.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    public void setCallback(ReviseTextDialogCallback callback) {
        this.callback = callback;
    }
}
