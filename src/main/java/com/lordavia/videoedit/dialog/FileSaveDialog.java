/*
 * Opens an AlertDialog whose single-line field holds the file's name without its extension; OK
 * rebuilds the path from the original folder, the typed name and the old extension and passes it
 * to the listener. setFilePath must run before the dialog is created, since onCreateDialog builds
 * a File from it.
 */
package com.lordavia.videoedit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.lordavia.shortvideoeditor.R;

import java.io.File;

/**
 * Edits the name of the output file; its folder and extension stay, and the full path goes back
 * through the SaveNameListener.
 */
public class FileSaveDialog extends DialogFragment {

    public interface SaveNameListener {
        void onFileNameSelected(String fileName);
    }

    private String filePath;
    private SaveNameListener saveNameListener;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSaveNameListener(SaveNameListener saveNameListener) {
        this.saveNameListener = saveNameListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(filePath);
        String name = file.getName();
        // Only the last dot splits, so "clip.v2.mp4" shows "clip.v2" and keeps ".mp4"; a name with
        // no dot keeps no extension.
        final int dot = name.lastIndexOf('.');
        final String extension = dot >= 0 ? name.substring(dot) : "";
        final EditText nameText = new EditText(getActivity());
        nameText.setSingleLine();
        nameText.setText(dot >= 0 ? name.substring(0, dot) : name);
        return new AlertDialog.Builder(getActivity())
                .setView(nameText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name that is empty after trimming sends nothing, though the dialog
                        // still closes; typing " final " for /sdcard/out/clip.mp4 yields
                        // /sdcard/out/final.mp4.
                        String newName = nameText.getText().toString().trim();
                        if (newName.length() > 0 && saveNameListener != null) {
                            saveNameListener.onFileNameSelected(new File(file.getParentFile(), newName + extension).getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
