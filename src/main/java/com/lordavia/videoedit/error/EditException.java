package com.lordavia.videoedit.error;

/**
 * An edit that can't be made from the given media.
 */
public class EditException extends Exception {

    /**
     * Checked, so every edit step either declares it or handles it.
     */
    public EditException(String message) {
        super(message);
    }

    public EditException(String message, Throwable cause) {
        super(message, cause);
    }
}
