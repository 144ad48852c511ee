package com.renrilia.maxgoallive.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Utilities {

    /**
     * A dialog that only its button closes.
     */
    public static void showDialogWithOneBtn(Activity activity, String title, String message, String btnText,
                                            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnText, listener)
                .show();
    }

    public static void viewInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Compares dotted version numbers part by part: -1 when a is older than b, 1 when it is newer,
     * 0 when they are equal. A missing part counts as 0, so "1.2" equals "1.2.0".
     */
    public static int versionCompare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (numberA != numberB) {
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }
}
