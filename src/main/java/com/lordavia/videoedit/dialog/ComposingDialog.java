/*
 * Shows an indeterminate progress dialog with the loading text while a file is being made, so no
 * percentage is ever shown.
 */
package com.lordavia.videoedit.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.lordavia.shortvideoeditor.R;

/**
 * The progress shown while a file is being made.
 */
public class ComposingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }
}
