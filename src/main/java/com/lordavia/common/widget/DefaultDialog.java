/*
 * A themed dialog with an optional title, a star image and OK and Cancel buttons, built from a
 * fixed layout. The constructor finds the views and sends both button clicks to onClick. onClick
 * dismisses the dialog and then runs the listener that the matching setter stored. Each setter
 * also puts its text on the view and makes it visible.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.R;

public class DefaultDialog extends Dialog implements View.OnClickListener {

    private ImageView starImage;
    private TextView titleView;
    private Button okButton, cancelButton;

    private View.OnClickListener positiveListener, negativeListener;

    public DefaultDialog(Context context) {
        // Without a theme argument the dialog uses the default_dialog style.
        this(context, R.style.default_dialog);
    }

    public DefaultDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_default_layout);

        titleView = (TextView) findViewById(R.id.tvTitle);
        okButton = (Button) findViewById(R.id.butOK);
        cancelButton = (Button) findViewById(R.id.butCancel);
        starImage = (ImageView) findViewById(R.id.dlgIvFiveStar);

        // The dialog itself handles both buttons, so the setters only store listeners and never
        // reattach click handlers.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void showStar() {
        starImage.setVisibility(View.VISIBLE);
    }

    public void setOkButton(int resId, final View.OnClickListener listener) {
        okButton.setText(resId);
        okButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
    }

    public void setCancelButton(int resId, final View.OnClickListener listener) {
        cancelButton.setText(resId);
        cancelButton.setVisibility(View.VISIBLE);
        negativeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog finds this one closed. A null listener just closes the dialog.
        if (v.getId() == R.id.butOK) {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
    }

}
