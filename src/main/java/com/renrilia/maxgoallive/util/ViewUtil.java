package com.renrilia.maxgoallive.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.renrilia.maxgoallive.R;

import java.util.List;

public class ViewUtil {

    /**
     * One dialog with a line for each message; without a button text the button reads
     * general_dismiss.
     */
    public static void showMultiLineDialogWithOneBtn(Context context, String title, List<String> lines, String btnText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(TextUtils.join("\n", lines))
                .setPositiveButton(btnText != null ? btnText : context.getString(R.string.general_dismiss), null)
                .show();
    }
}
