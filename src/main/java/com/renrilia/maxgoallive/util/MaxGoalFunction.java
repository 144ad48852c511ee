package com.renrilia.maxgoallive.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.renrilia.maxgoallive.R;

import java.io.IOException;

/**
 * Helpers shared by the form screens: the connection check, the addresses of the server's calls
 * and the profile picture's decoding.
 */
public class MaxGoalFunction {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Unlike Activity_Loading's dialog, closing this one leaves the app open.
     */
    public static void showNoConnectionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.Dialog_02)
                .setMessage(R.string.Dialog_03)
                .setPositiveButton(R.string.general_close, null)
                .show();
    }

    // Each address ends in "?", so that "key=value&..." can be appended.

    /** Country list. */
    public static String sAPI_00001(Context context) {
        return address(context, "getCountryList");
    }

    /** Sign up. */
    public static String sAPI_00002(Context context) {
        return address(context, "register");
    }

    /** Log in. */
    public static String sAPI_00003(Context context) {
        return address(context, "login");
    }

    /** Check a phone's verification code. */
    public static String sAPI_00004(Context context) {
        return address(context, "verifyCode");
    }

    /** Send a verification code to a phone. */
    public static String sAPI_00005(Context context) {
        return address(context, "sendCode");
    }

    /** Password reset by e-mail. */
    public static String sAPI_00006(Context context) {
        return address(context, "forgotPassword");
    }

    /** Change password. */
    public static String sAPI_00036(Context context) {
        return address(context, "changePassword");
    }

    /** The profile: with only a user id it is read, with more fields it is updated. */
    public static String sAPI_00037(Context context) {
        return address(context, "profile");
    }

    /** Add or change the phone number; a code is sent to it. */
    public static String sAPI_00038(Context context) {
        return address(context, "changePhone");
    }

    private static String address(Context context, String call) {
        return context.getString(R.string.server_address) + "/" + call + "?";
    }

    /**
     * Decodes the picture at a size fit for a profile picture.
     */
    public static Bitmap compressImage(String filePath) {
        return decodeSampledBitmapFromResource(filePath, 1024, 1024);
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The divisor that brings a picture of this width to 640 pixels wide or less, e.g. 2.0 for 1080.
     */
    public static double getValueForNewWidth(int width) {
        return Math.max(1.0, Math.ceil(width / 640.0));
    }

    /**
     * Turns the bitmap upright by the orientation the camera wrote into the file at this uri.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface exif = new ExifInterface(uri.getPath());
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
