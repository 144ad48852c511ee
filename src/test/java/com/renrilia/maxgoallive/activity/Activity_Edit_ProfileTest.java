/*
 * Exercises Edit Profile for a freshly signed-up, logged-in user with a verified phone. It covers
 * the shown details, picking and saving a birthday, leaving with an unsaved birthday, changing the
 * picture from the gallery or the camera, a refused upload, and logging out. Every test starts
 * from the same setup, and checks go to both the session and the server's own record. For the
 * picture tests, the helpers choosePicture, pickFromGallery and waitForANewPicture stand in for
 * the permission prompt, the media provider, the camera app and the upload wait.
 */
package com.renrilia.maxgoallive.activity;

import static com.renrilia.maxgoallive.AppDriver.nextStarted;
import static com.renrilia.maxgoallive.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.renrilia.maxgoallive.AppDriver;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.SessionProfileChanges;
import com.renrilia.maxgoallive.util.SessionUser;
import com.renrilia.maxgoallive.util.SharedPref;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Activity_Edit_ProfileTest {

    /**
     * The stub server started in setup; its ADDRESS and records are read in the picture tests.
     */
    private ApiServer server;
    private AppDriver.Account account;
    /**
     * Some tests replace this with a fresh screen so that it reloads from the session.
     */
    private Activity_Edit_Profile profile;

    /**
     * Runs before each test, so each one starts with a new account and a new screen.
     */
    @Before
    public void logInAndOpenTheProfile() {
        server = AppDriver.server();
        account = AppDriver.loggedIn();
        profile = openProfile();
    }

    private static Activity_Edit_Profile openProfile() {
        return Robolectric.buildActivity(Activity_Edit_Profile.class).setup().get();
    }

    private String shown(int textViewId) {
        return ((TextView) profile.findViewById(textViewId)).getText().toString();
    }

    /**
     * The picker is shown through a fragment transaction that has not run yet; executing pending
     * transactions first is what lets the tag lookup find it.
     */
    private DatePickerDialog openDatePicker() {
        profile.findViewById(R.id.layoutBirthday).performClick();
        profile.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) profile.getFragmentManager().findFragmentByTag("datePicker");
    }

    /**
     * Months are zero-based, so (1990, 4, 20) is 20 May and shows as 1990-05-20; tapping OK
     * applies the choice.
     */
    private void pickBirthday(int year, int month, int day) {
        DatePickerDialog picker = openDatePicker();
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /**
     * Asks the server for the user's profile, using the user id kept in the session.
     */
    private String serverProfile() {
        return AppDriver.call(MaxGoalFunction.sAPI_00037(profile) + "user_id=" + new SessionUser(profile).getString("user id"));
    }

    @Test
    public void theProfileShowsTheUsersDetailsWithBlanksAndPlaceholders() {
        // The user name is the one AppDriver.signUp registers.
        assertEquals("kl&sel_fan", shown(R.id.tvUserName));
        // Sign-up sets no full name or birthday, so the name is blank and the birthday shows the
        // Text_16 placeholder.
        assertEquals("", shown(R.id.tvValueFullName));
        assertEquals(profile.getString(R.string.Text_16), shown(R.id.tvValueBirthday));
        assertEquals("******" + account.phoneNo.substring(account.phoneNo.length() - 4), shown(R.id.tvValuePhone));
        assertEquals(account.email, shown(R.id.tvValueEmail));
        // Save stays hidden until something changes.
        assertEquals(View.GONE, profile.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void aPickedBirthdayIsSavedOnTheServerAndInTheSession() {
        // With no birthday yet, the picker opens on today's date.
        Calendar today = Calendar.getInstance();
        DatePickerDialog picker = openDatePicker();
        assertEquals(today.get(Calendar.YEAR), picker.getSelectedDay().getYear());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getSelectedDay().getDay());
        picker.dismiss();

        pickBirthday(1990, 4, 20);
        assertEquals("1990-05-20", shown(R.id.tvValueBirthday));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSave).getVisibility());

        // Saving hides Save again and writes the date to both the session and the server.
        profile.findViewById(R.id.btnSave).performClick();
        AppDriver.toastSays(profile.getString(R.string.Toast_15));
        assertEquals(View.GONE, profile.findViewById(R.id.btnSave).getVisibility());
        assertEquals("1990-05-20", new SessionUser(profile).getString("dob"));
        // The user name is checked too, so saving the birthday must leave the other fields on the
        // server as they were.
        assertTrue(serverProfile().contains("\"user_name\":\"kl&sel_fan\""));
        assertTrue(serverProfile().contains("\"dob\":\"1990-05-20\""));

        // A fresh screen reads the saved birthday from the session, and the picker opens on it,
        // month still zero-based as 4.
        profile = openProfile();
        assertEquals("1990-05-20", shown(R.id.tvValueBirthday));
        DatePickerDialog again = openDatePicker();
        assertEquals(1990, again.getSelectedDay().getYear());
        assertEquals(4, again.getSelectedDay().getMonth());
        assertEquals(20, again.getSelectedDay().getDay());
        again.dismiss();

        // After 2001-02-28 is saved, picking 1990-05-20 again must show Save, so a change is
        // judged against the last save, not against the date first shown.
        pickBirthday(2001, 1, 28);
        profile.findViewById(R.id.btnSave).performClick();
        AppDriver.toastSays(profile.getString(R.string.Toast_15));
        pickBirthday(1990, 4, 20);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void leavingWithAnUnsavedBirthdayAsksToSaveFirst() {
        // Month 0 is January, so this is 1985-01-02.
        pickBirthday(1985, 0, 2);
        profile.onBackPressed();
        // Yes in the Text_21 dialog saves first; the screen only finishes once the save is done.
        AppDriver.dialogSaying(profile.getString(R.string.Text_21)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the save, then the way out", profile::isFinishing);
        assertEquals("1985-01-02", new SessionUser(profile).getString("dob"));

        profile = openProfile();
        // Month 11 is December, so this is 2000-12-31.
        pickBirthday(2000, 11, 31);
        profile.findViewById(R.id.layoutFullName).performClick();
        // No in the dialog drops the change and still goes on to the full-name screen.
        AppDriver.dialogSaying(profile.getString(R.string.Text_21)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Activity_Change_FullName.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertEquals("1985-01-02", new SessionUser(profile).getString("dob"));
        // The pending change must be cleared from its store as well, not only left unsaved.
        assertEquals(null, new SessionProfileChanges(profile).getValue().get("value"));
    }

    /** Answers the gallery's content uri with the file behind it, as the media provider does. */
    public static class Gallery extends ContentProvider {
        /**
         * The picture path that query hands out; static because Robolectric makes the provider
         * instance itself, so pickFromGallery sets it beforehand.
         */
        static String file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Taps the picture, chooses the camera (0) or the gallery (1) and answers the permission
     * request with this camera grant and storage granted; returns the screen started, or null.
     */
    private Intent choosePicture(int item, int cameraGrant) {
        // Earlier started intents are cleared, so the reads below see only what this choice
        // starts.
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.layoutProfileContent).performClick();
        // Picks the camera or gallery item from the chooser dialog that the tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions must be asked for in one request, camera first.
        assertArrayEquals(permissions, shadowOf(profile).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as an activity started for result; reading it
        // here takes it out of the way of the read after the result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        // The grants are also set on the application, so a permission check by the screen agrees
        // with the results passed below.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraGrant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(profile.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        // The result is delivered by hand with request code 11111, its grant values in the same
        // order as the permissions.
        profile.onRequestPermissionsResult(11111, permissions, new int[]{cameraGrant, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // Null when the screen started nothing after the result, as with the camera denied.
        return started == null ? null : started.intent;
    }

    private void pickFromGallery() throws IOException {
        File picture = new File(profile.getCacheDir(), "holiday.jpg");
        // A real 800 by 600 JPEG is written, so the picture that gets uploaded has actual image
        // content.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.file = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        Intent gallery = choosePicture(1, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        // The id 42 is never read, since Gallery answers every uri with the same file.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
    }

    private void waitForANewPicture(String pictureBefore) {
        // The upload runs in the background, so this waits until the session's picture address
        // changes.
        waitFor("the new picture", () -> !pictureBefore.equals(new SessionUser(profile).getString("picture")));
        String pictureNow = new SessionUser(profile).getString("picture");
        // The new address must be served under the stub server's /pictures/, be listed in the
        // server profile and be fetchable.
        assertTrue(pictureNow, pictureNow.startsWith(ApiServer.ADDRESS + "/pictures/"));
        assertTrue(serverProfile().contains(pictureNow));
        assertNotNull(AppDriver.call(pictureNow));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndTheNewPictureKept() throws IOException {
        String pictureBefore = new SessionUser(profile).getString("picture");
        pickFromGallery();
        waitForANewPicture(pictureBefore);
        // Once the upload is done, the uploading dialog must be closed.
        assertFalse(profile.uploading.isShowing());
    }

    @Test
    public void theCameraNeedsItsGrantAndGetsItsFileThroughTheFileProvider() throws IOException {
        // one shared storage, as on a device; Robolectric gives these two calls different folders
        Path storage = Files.createTempDirectory("storage");
        // Both setters point at the same folder, so the file the screen creates is the one the
        // file provider serves.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // With the camera denied, the screen must start nothing.
        assertNull(choosePicture(0, PackageManager.PERMISSION_DENIED));

        profile = openProfile();
        String pictureBefore = new SessionUser(profile).getString("picture");
        Intent camera = choosePicture(0, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content address from the app's file provider, not a file path, plus
        // the flag that lets the camera app write to it.
        assertEquals("content://com.renrilia.maxgoallive.fileprovider", output.getScheme() + "://" + output.getAuthority());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // the camera app writes its picture into the file behind that address
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", new File(profile.mPhotoUri.getPath()));
        // No data comes back, as when the camera writes to EXTRA_OUTPUT; the screen must take the
        // picture from its own mPhotoUri.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        waitForANewPicture(pictureBefore);
    }

    @Test
    public void aRefusedUploadClosesTheUploadingDialogAndShowsWhy() throws IOException {
        // With user id "0", the upload is expected to be refused, ending in a toast and a closed
        // dialog.
        profile.sCurrentUserID = "0";
        pickFromGallery();
        AppDriver.toastSays("The picture could not be saved");
        assertFalse(profile.uploading.isShowing());
    }

    @Test
    public void logOutClearsTheSessionsAndOpensLanding() {
        // Yes in the Text_20 dialog logs out; both session views, SessionUser and SharedPref, must
        // then report no user.
        profile.findViewById(R.id.layoutLogOut).performClick();
        AppDriver.dialogSaying(profile.getString(R.string.Text_20)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(Activity_Landing.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertFalse(new SessionUser(profile).isUserLoggedIn());
        assertFalse(SharedPref.isUserLoggedIn());
    }
}
