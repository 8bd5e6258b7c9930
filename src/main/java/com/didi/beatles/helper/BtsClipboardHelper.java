/*
 * Copies text to and reads text from the system clipboard, using the older android.text clipboard
 * class below Honeycomb and the android.content one from Honeycomb on. Both directions trim
 * surrounding whitespace, so a copied "  abc " is stored as "abc".
 */
package com.didi.beatles.helper;

import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class BtsClipboardHelper {
    /**
     * copy a string to SystemClipboard
     */
    public static void copy(Context context, String copy) {
        // Below Honeycomb only the android.text manager exists, so the service is cast to that
        // type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager copyDW = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyDW.setText(copy.trim());
        } else {
            android.content.ClipboardManager copyDW = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyDW.setText(copy.trim());
        }
    }

    /**
     * paste a String from SystemClipboard
     */
    public static String paste(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager copyDW = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = copyDW.getText();
            // An empty clipboard yields "" rather than null, so callers need no null check.
            return text == null ? "" : text.toString().trim();
        } else {
            android.content.ClipboardManager copyDW = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = copyDW.getText();
            return text == null ? "" : text.toString().trim();
        }
    }
}
