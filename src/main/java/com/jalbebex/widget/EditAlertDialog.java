/*
 * Wraps a title-less Dialog built from the edit_alert_dialog layout, with chained setters that
 * fill its title, message and buttons. builder() must be called first: it inflates the views and
 * creates the dialog, and every setter, getInputMessage and show use the fields it sets. Each
 * button listener is wrapped so the dialog closes right after it runs.
 */
package com.jalbebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbebex.ihip.R;

/**
 * A dialog with a title, a message, a text field and two buttons. builder() makes the dialog;
 * either button runs its listener and then closes it.
 */
public class EditAlertDialog {
    /**
     * Used by builder both to inflate the layout and as the dialog's context.
     */
    private Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private EditText inputEdit;
    private Button negativeButton;
    private Button positiveButton;

    public EditAlertDialog(Context context) {
        this.context = context;
    }

    public EditAlertDialog builder() {
        // Inflated without a parent; setContentView attaches the view to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_alert_dialog, null);
        titleText = (TextView) view.findViewById(R.id.edit_alert_title);
        msgText = (TextView) view.findViewById(R.id.edit_alert_msg);
        inputEdit = (EditText) view.findViewById(R.id.edit_alert_input);
        negativeButton = (Button) view.findViewById(R.id.edit_alert_negative);
        positiveButton = (Button) view.findViewById(R.id.edit_alert_positive);
        dialog = new Dialog(context);
        // Must come before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public EditAlertDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public EditAlertDialog setMsg(String msg) {
        msgText.setText(msg);
        return this;
    }

    public EditAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    public EditAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    /**
     * Reads the field's current text; an empty string when nothing was typed.
     */
    public String getInputMessage() {
        return inputEdit.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The listener is called without a null check, so a null listener throws NullPointerException
     * when its button is tapped.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so it can still read getInputMessage.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }
}
