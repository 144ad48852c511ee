/*
 * Shows the signed-in user's profile from the session and lets the user change the birthday in
 * place, replace the profile picture from camera or gallery, open the separate password, full-name
 * and phone screens, and log out. A birthday edit sets a change flag in SessionProfileChanges, and
 * CheckAnyChanges reads it, so the back button, the back key and the password, full-name and phone
 * rows first offer to save. SaveData then runs AsyncUpdateProfileWS, whose iType decides where to
 * go once the server accepts. A new picture passes through the permission request, the picker or
 * camera, onActivityResult, a hidden ImageView that holds the bitmap, a JPEG on external storage
 * and the upload task, which then starts AsyncGetProfileWS to refresh the session and the shown
 * picture. The uploading progress dialog is shared across that chain and closed at its end or on
 * the upload's failure paths.
 */
package com.renrilia.maxgoallive.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.fcm.NotificationUtils;
import com.renrilia.maxgoallive.util.ImageFilePath;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ProfilePictureUploadAPI;
import com.renrilia.maxgoallive.util.ServiceHandler;
import com.renrilia.maxgoallive.util.SessionPrevPage;
import com.renrilia.maxgoallive.util.SessionProfileChanges;
import com.renrilia.maxgoallive.util.SessionUser;
import com.renrilia.maxgoallive.util.SharedPref;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The date picker calls back onDateSet on this activity, which is the only place a pending change
 * is recorded.
 */
public class Activity_Edit_Profile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * These are request codes for startActivityForResult, and onActivityResult branches on them.
     * RESULT_LOAD_IMAGE marks the pre-KitKat gallery chooser and RESULT_KKLOAD_IMAGE the document
     * picker, whose Uri also gets a persistable grant.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int RESULT_KKLOAD_IMAGE = 3;
    private static final int RESULT_LOAD_IMAGE = 1;


    RelativeLayout layoutChangePassword,layoutFullName,layoutBirthday,layoutPhone,layoutLogOut,
            layoutBack,layoutProfilePicture,layoutSave;
    SessionUser sessUser;
    SessionProfileChanges sessChanges;
    SessionPrevPage sessPrevPage;
    TextView tvValueUserName,tvValueFullName,tvValueBirthday,tvValuePhone,tvValueEmail;
    ImageView imgProfile,imgHiddenProfile;
    /**
     * These are snapshots taken in onCreate. sCurrentBirthday is also updated after a successful
     * save, so onDateSet always compares a pick against the last saved birthday. sSelectedType
     * holds the label of the chosen picture source.
     */
    String sCurrentBirthday,sSelectedType,sCurrentPhoneNo,sCurrentFullName,sCurrentUserID;
    /**
     * It is shown once a picture is ready to upload and stays open across uploadPhoto and
     * AsyncGetProfileWS, until whichever of them ends the chain closes it.
     */
    ProgressDialog uploading;
    /**
     * getOutputMediaFile returns a file only for this value and returns null for any other type.
     */
    int MEDIA_TYPE_IMAGE = 1;
    String IMAGE_DIRECTORY_NAME;
    /**
     * This is the path of the JPEG written by saveBitmap. getImageAndSave sets it before
     * uploadPhoto starts, because the background upload reads it. It is null when saveBitmap
     * failed or the file already existed.
     */
    String mCurrentNamePhotoPath;
    Uri mPhotoUri;
    private BroadcastReceiver mRegistrationBroadcastReceiver;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // SessionUser holds the signed-in profile and SessionProfileChanges holds the
        // pending-change flag read by CheckAnyChanges. SessionPrevPage is used here only to be
        // cleared on logout.
        sessUser = new SessionUser(Activity_Edit_Profile.this);
        sessChanges = new SessionProfileChanges(Activity_Edit_Profile.this);
        sessPrevPage = new SessionPrevPage(Activity_Edit_Profile.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initializing Action Bar
        ActionBar actionBar = getSupportActionBar();
        // The toolbar shows neither a title nor an up arrow, so navigation goes through the
        // btn_back row and JumpPage.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        /** Assigns View Id's */
        imgProfile = findViewById(R.id.img_nav_profile);
        // The hidden ImageView holds the picked or captured bitmap. onActivityResult puts it there
        // and getImageAndSave reads it back as a BitmapDrawable.
        imgHiddenProfile = findViewById(R.id.img_hidden_profile);
        tvValueUserName = findViewById(R.id.tvUserName);
        layoutChangePassword = findViewById(R.id.layoutChangePassword);
        tvValueFullName = findViewById(R.id.tvValueFullName);
        tvValueBirthday = findViewById(R.id.tvValueBirthday);
        tvValuePhone = findViewById(R.id.tvValuePhone);
        tvValueEmail  = findViewById(R.id.tvValueEmail);
        layoutBack = findViewById(R.id.btn_back);
        layoutFullName = findViewById(R.id.layoutFullName);
        layoutBirthday = findViewById(R.id.layoutBirthday);
        layoutPhone = findViewById(R.id.layoutPhone);
        layoutLogOut = findViewById(R.id.layoutLogOut);
        layoutSave = findViewById(R.id.btnSave);
        layoutProfilePicture = findViewById(R.id.layoutProfileContent);
        // Save stays hidden until onDateSet records a birthday that differs from the saved one.
        layoutSave.setVisibility(View.GONE);

        /** Starts Display Data inside these page */
        HashMap<String, String> user = sessUser.getUserData();
        Glide.with(Activity_Edit_Profile.this).load(user.get("picture"))
                .apply(RequestOptions.circleCropTransform()).into(imgProfile);
        // The country code and number are joined, e.g. "+1" and "5551234" give "+15551234".
        sCurrentPhoneNo = user.get("phone country") + user.get("phone no");
        sCurrentFullName = user.get("full name");
        sCurrentBirthday = user.get("dob");
        tvValueUserName.setText(user.get("user name"));
        sCurrentUserID = user.get("user id");
        // A stored value equal to the Text_17 string, ignoring case, counts as no full name and
        // shows an empty field. The same test on the birthday shows the Text_16 placeholder, which
        // the birthday picker and AsyncUpdateProfileWS test for later.
        if (sCurrentFullName.equalsIgnoreCase(getResources().getString(R.string.Text_17))){
            tvValueFullName.setText("");
        }
        else {
            tvValueFullName.setText(sCurrentFullName);
        }

        if (sCurrentBirthday.equalsIgnoreCase(getResources().getString(R.string.Text_17))){
            tvValueBirthday.setText(getResources().getString(R.string.Text_16));
        }
        else {
            tvValueBirthday.setText(sCurrentBirthday);
        }
        // All but the last four characters are masked, so "+15551234" shows as "******1234". A
        // stored number shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        tvValuePhone.setText("******"+ sCurrentPhoneNo.substring(sCurrentPhoneNo.length()-4));
        tvValueEmail.setText(user.get("email"));
        /** Ends Display Data inside these page */

        IMAGE_DIRECTORY_NAME = getResources().getString(R.string.app_name);
        /** Assigns On Click Listener */
        // UC Function
        layoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pending birthday change, the password screen opens at once. Otherwise a
                // non-cancelable dialog forces a choice: the negative button drops the change and
                // still goes, and the positive one saves with iType 2, so AsyncUpdateProfileWS
                // opens the password screen only after the server accepts. The full-name and phone
                // rows below follow the same pattern with iTypes 3 and 4.
                if(CheckAnyChanges()==0){
                    // No Change
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_Password.class);
                    // CLEAR_TOP together with finish() keeps this screen from staying beneath the
                    // next one, so a later visit runs onCreate again and rereads the session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // There is change
                    // Alert Save -> Save
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Edit_Profile.this);
                    builder.setMessage(getResources().getString(R.string.Text_21))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.btn_15_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The flag is cleared first so that no later CheckAnyChanges
                                    // sees the discarded birthday, and the unsaved date is lost
                                    // with this screen.
                                    sessChanges.clearValue();
                                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_Password.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.btn_14_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    SaveData(2);
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });
        // Back Button UC Function
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPage();
            }
        });
        // UC Function
        layoutFullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckAnyChanges()==0){
                    // No Change
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_FullName.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // There is change
                    // Alert Save -> Save
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Edit_Profile.this);
                    builder.setMessage(getResources().getString(R.string.Text_21))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.btn_15_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    sessChanges.clearValue();
                                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_FullName.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.btn_14_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // iType 3 makes AsyncUpdateProfileWS open the full-name screen
                                    // only after a successful save. On failure or with no
                                    // connection, the user stays here with the change still
                                    // flagged.
                                    SaveData(3);
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });
        // UC Function
        layoutBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd;
                Calendar now = Calendar.getInstance();
                String sCheck = tvValueBirthday.getText().toString();
                // The placeholder text means no birthday is set, so the picker opens on today's
                // date.
                if (sCheck.equalsIgnoreCase(getResources().getString(R.string.Text_16))){
                    // Use Current
                    dpd = DatePickerDialog.newInstance(
                            Activity_Edit_Profile.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                }
                else {
                    // The shown date is split on "-" into year, month and day, so "1990-05-17"
                    // becomes 1990, 4, 17, because Calendar months count from zero. Text that does
                    // not split into three numeric fields throws here, before the picker opens.
                    String[] dataCheck = sCheck.split("-");
                    Calendar customCalender = Calendar.getInstance();
                    customCalender.set(Integer.parseInt(dataCheck[0]),
                            Integer.parseInt(dataCheck[1])-1,
                            Integer.parseInt(dataCheck[2]));

                    dpd = DatePickerDialog.newInstance(
                            Activity_Edit_Profile.this,
                            customCalender.get(Calendar.YEAR),
                            customCalender.get(Calendar.MONTH),
                            customCalender.get(Calendar.DAY_OF_MONTH)
                    );
                }

                dpd.vibrate(true);
                // dismissOnPause closes the picker whenever this activity pauses, so a pick can
                // only arrive while the screen is in front.
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                // Color.parseColor needs "#" followed by hex digits, so the color resources must
                // hold the digits without the "#". A value that does not parse throws
                // IllegalArgumentException.
                dpd.setOkColor(Color.parseColor("#"+getResources().getString(R.string.color_01_profile)));
                dpd.setOkText(getResources().getString(R.string.btn_12_profile));
                dpd.setCancelColor(Color.parseColor("#"+getResources().getString(R.string.color_02_profile)));
                dpd.setCancelText(getResources().getString(R.string.btn_13_profile));
                dpd.setTitle(getResources().getString(R.string.header_12));
                dpd.show(getFragmentManager(), getResources().getString(R.string.datepicker_text));
            }
        });
        // UC Function
        layoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckAnyChanges()==0){
                    // No Change
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_PhoneNo.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // There is change
                    // Alert Save -> Save
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Edit_Profile.this);
                    builder.setMessage(getResources().getString(R.string.Text_21))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.btn_15_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    sessChanges.clearValue();
                                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_PhoneNo.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.btn_14_profile), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // On a failed save or with no connection nothing navigates, so
                                    // the phone screen opens only after the birthday is stored.
                                    SaveData(4);
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });
        // UC Logout
        layoutLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logout();
            }
        });
        // UC Save
        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iType 0 saves and stays on this screen, and AsyncUpdateProfileWS hides this
                // button again on success.
                SaveData(0);
            }
        });
        // UC Profile
        layoutProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImageSelection();
            }
        });


        // Broadcast Receiver Massager
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {

                    // Set Bundle
                    String message = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_24));
                    String sFromPackage = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_25));
                    String sMatchID = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_26));
                    String sMatchTeam = intent.getStringExtra(getApplicationContext().getResources().getString(R.string.intent_27));
                    receiveNotification (getApplicationContext(), message, sFromPackage, sMatchID, sMatchTeam);
                }
            }
        };
    }
    /**
     * The chosen label, not its index, is stored and later compared with btn_16_profile, so the
     * first item means camera and any other item means gallery.
     */
    void ShowImageSelection(){
        final CharSequence[] items={
                getResources().getString(R.string.btn_16_profile),
                getResources().getString(R.string.btn_17_profile)
        };
        AlertDialog.Builder builder=new AlertDialog.Builder(Activity_Edit_Profile.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                sSelectedType = items[item].toString();
                // Call Permission
                checkRunTimePermission();
            }
        });
        builder.show();
    }
    /**
     * On API 23 and up both permissions are requested at runtime and the flow continues in
     * onRequestPermissionsResult under code 11111. Below that they are granted at install, so the
     * chosen source opens straight away.
     */
    private void checkRunTimePermission() {
        String[] permissionArrays = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissionArrays, 11111);
        } else {

            if (sSelectedType.equalsIgnoreCase(getResources().getString(R.string.btn_16_profile))){
                pickCamera();
            }
            else {
                chooseImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 11111) {
            boolean wasPermissionGranted = false;
            boolean toggle = true;
            // wasPermissionGranted is overwritten on every pass, so only the last permission's
            // result decides whether the picker opens; the camera also needs its own grant.
            for (int i = 0;i<grantResults.length;i++) {
                String permission = permissions[i];
                wasPermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // The Permission is denied so I create and alert Dialog to explain the user why I need this permission
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale(permission) && toggle) {
                    // Show the alert message only 1 time others requests are done silently
                    alertView();
                    toggle = false;
                }
            }
            // If the camera is denied and storage granted, wasPermissionGranted ends true, so the
            // gallery opens but the camera path stops at the checkSelfPermission test. If the
            // camera is granted and storage denied, it ends false and nothing opens. An empty
            // result array, as when the request is interrupted, also opens nothing.
            if (wasPermissionGranted) {
                if (sSelectedType.equalsIgnoreCase(getResources().getString(R.string.btn_16_profile))){
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        pickCamera();
                    }
                }
                else {
                    chooseImage();
                }
            }

        }
    }
    /**
     * The dialog explains why the permissions are needed. Its positive button calls
     * checkRunTimePermission, which requests both permissions anew, and its negative button only
     * shows the permission_05 toast.
     */
    private void alertView() {

        new AlertDialog.Builder(Activity_Edit_Profile.this)
                .setTitle(getResources().getString(R.string.permission_01))
                .setMessage(getResources().getString(R.string.permission_02))
                .setNegativeButton(getResources().getString(R.string.permission_03), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        Toast.makeText(Activity_Edit_Profile.this,getResources().getString(R.string.permission_05), Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.permission_04), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        checkRunTimePermission();
                    }
                }).show();
    }
    /**
     * Before KitKat a GET_CONTENT chooser is used. From KitKat on, the document picker is used
     * under its own request code, so onActivityResult can take a persistable grant on its Uri.
     * Text_30 supplies the MIME type filter in both cases.
     */
    private void chooseImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType(getResources().getString(R.string.Text_30));
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.Text_29)), RESULT_LOAD_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(getResources().getString(R.string.Text_30));
            startActivityForResult(intent, RESULT_KKLOAD_IMAGE);
        }
    }
    /**
     * The capture app writes the full image to the file at mPhotoUri. The field must survive until
     * onActivityResult reads it, because the returned intent carries no data for this request.
     * The capture app gets the file through the FileProvider, as a file:// address handed to
     * another app throws from API 24.
     */
    private void pickCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (mPhotoUri == null) {
            Toast.makeText(Activity_Edit_Profile.this, getResources().getString(R.string.permission_05), Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when the path is not covered by the provider's configured
        // paths.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", new File(mPhotoUri.getPath())));
        // Without the write grant, the camera app could not write into the content Uri it
        // receives.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Null when getOutputMediaFile gives no file.
     */
    public Uri getOutputMediaFileUri(int type){
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * The method builds the path for a new camera shot under public Pictures/<app name> and
     * creates that folder if needed. It returns null if the folder cannot be made or the type is
     * not MEDIA_TYPE_IMAGE. The file itself is not created here, because the camera app writes it.
     */
    File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){

                return null;
            }
        }

        // Create a media file name

        String timeStamp = new SimpleDateFormat(getResources().getString(R.string.date_03),
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // The name is tv_25, a timestamp in the date_03 format, then tv_26, so each capture gets a
        // fresh name as long as the formatted time differs.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + getResources().getString(R.string.tv_25) + timeStamp + getResources().getString(R.string.tv_26));
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The gallery branches need the returned intent because it carries the picked Uri. A
        // cancelled pick with no intent matches none of the branches, and an exception in this
        // branch is only printed.
        if ((requestCode == RESULT_LOAD_IMAGE)&(intent != null)) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    Uri uri = intent.getData();
                    // The file path is resolved from the Uri, and MaxGoalFunction.compressImage
                    // produces the bitmap from it. The hidden ImageView then passes that bitmap to
                    // getImageAndSave.
                    Bitmap bmap = MaxGoalFunction.compressImage(ImageFilePath.getPath(getApplicationContext(), uri));
                    imgHiddenProfile.setImageBitmap(bmap);
                    // The last two arguments turn off indeterminate mode and cancelling, so the
                    // dialog stays until the upload chain closes it.
                    uploading = ProgressDialog.show(Activity_Edit_Profile.this, getResources().getString(R.string.Text_31),
                            getResources().getString(R.string.Dialog_05), false, false);
                    getImageAndSave();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if ((intent != null)&(requestCode == RESULT_KKLOAD_IMAGE)) {
            if (resultCode == Activity.RESULT_OK) {

                Uri uri = intent.getData();

                // Only the read and write bits of the returned flags are kept, because
                // takePersistableUriPermission accepts no others. The grant lets the app keep
                // reading the Uri later.
                final int takeFlags = intent.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Check for the freshest data.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);

                Bitmap bmap = MaxGoalFunction.compressImage((ImageFilePath.getPath(getApplicationContext(), uri)));

                imgHiddenProfile.setImageBitmap(bmap);
                uploading = ProgressDialog.show(Activity_Edit_Profile.this,
                        getResources().getString(R.string.Text_31),getResources().getString(R.string.Dialog_05), false, false);
                getImageAndSave();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri imageUri = mPhotoUri;
                    String filePath = ImageFilePath.getPath(getApplicationContext(), imageUri);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;
                    // The bitmap is decoded sampled against the screen's pixel size and then
                    // divided by the value from getValueForNewWidth. If that returned 2.0 for a
                    // 1080×1920 bitmap, the result would be 540×960. createScaledBitmap with
                    // filter false skips smoothing.
                    Bitmap bmap = MaxGoalFunction.decodeSampledBitmapFromResource(filePath, width, height);

                    width = bmap.getWidth();
                    height = bmap.getHeight();
                    double useHeight = MaxGoalFunction.getValueForNewWidth(width);
                    int    newWidth  = (int) (width / useHeight);
                    int    newHeight = (int) (height / useHeight);
                    bmap = Bitmap.createScaledBitmap(bmap, newWidth, newHeight, false);
                    bmap = MaxGoalFunction.rotateImageIfRequired(bmap, imageUri);
                    imgHiddenProfile.setImageBitmap(bmap);
                    uploading = ProgressDialog.show(Activity_Edit_Profile.this,
                            getResources().getString(R.string.Text_31),getResources().getString(R.string.Dialog_05), false, false);
                    getImageAndSave();
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }

            }
        }
    }

    /**
     * The bitmap is read back from the hidden ImageView, so this must run after setImageBitmap,
     * which also supplies the BitmapDrawable the cast needs. The file name joins tv_25, the user
     * id, "_", the current time in the date_04 format in the time_zone zone, and tv_26. The saved
     * path then goes to uploadPhoto.
     */
    void getImageAndSave(){
        Bitmap bm    = ((BitmapDrawable) imgHiddenProfile.getDrawable()).getBitmap();
        SimpleDateFormat templateDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_04));
        //New date format
        templateDateFormat.setTimeZone(TimeZone.getTimeZone(getResources().getString(R.string.time_zone)));
        //Date obj
        Date curDateTime = new Date();
        mCurrentNamePhotoPath = saveBitmap(bm,getResources().getString(R.string.tv_25) + sCurrentUserID + "_" + templateDateFormat.format(curDateTime) + getResources().getString(R.string.tv_26));
        uploadPhoto();
    }

    /**
     * The bitmap is written as a JPEG at quality 100 under the external storage root, and its
     * absolute path is returned. The method returns null if a file with that name already exists
     * or if any step throws. The exception is swallowed, so callers see only the null.
     */
    String saveBitmap(Bitmap bm,String aName) {
        String fullPath = null;

        try {
            File mainFile = new File(Environment.getExternalStorageDirectory(),"");
            mainFile.mkdirs();/* Folder */

            File file = new File(mainFile, aName);

            if(!file.exists()){
                String absolutePath = file.getAbsolutePath();
                FileOutputStream fOutStream = new FileOutputStream(absolutePath);
                        /* Compress and save it. */
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
                fOutStream.flush();
                fOutStream.close();
                fullPath = absolutePath;
            }

        } catch (Exception ex) {

        }

        return fullPath;
    }

    /**
     * doInBackground stores the server reply in sReturnValue and returns null, so onPostExecute
     * ignores its parameter and parses the field. The reply's jsonArray_01 text is shown as a
     * toast. When online, AsyncGetProfileWS then refreshes the session and closes the uploading
     * dialog; when offline, the dialog is closed here.
     */
    void uploadPhoto(){
        class uploadPhoto_Task extends AsyncTask<Void,Void,String> {
            /**
             * It is written on the background thread and read in onPostExecute, which AsyncTask
             * runs after doInBackground has finished.
             */
            String sReturnValue;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject jObject = new JSONObject(sReturnValue);
                    String sMessage = jObject.getString(getResources().getString(R.string.jsonArray_01));
                    // onPostExecute already runs on the main thread, so runOnUiThread runs the
                    // toast at once.
                    Activity_Edit_Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Edit_Profile.this, sMessage, Toast.LENGTH_SHORT).show();
                        }
                    });

                    if (MaxGoalFunction.isOnline(Activity_Edit_Profile.this)) {
                        AsyncGetProfileWS mAsyncGetProfileWS = new AsyncGetProfileWS();
                        mAsyncGetProfileWS.execute();
                    }
                    else {
                        uploading.dismiss();
                        MaxGoalFunction.showNoConnectionDialog(Activity_Edit_Profile.this);
                    }

                }
                catch (Exception e){
                    // On any failure, including a null reply, the uploading dialog is closed and
                    // the jsonArray_14 status is shown instead if it can be parsed. Otherwise the
                    // connection message is shown.
                    uploading.dismiss();
                    try {
                        JSONObject jObject = new JSONObject(sReturnValue);
                        final String sStatus = jObject.getString(getResources().getString(R.string.jsonArray_14));
                        Activity_Edit_Profile.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activity_Edit_Profile.this, sStatus, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (Exception e1){
                        Toast.makeText(Activity_Edit_Profile.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                ProfilePictureUploadAPI mProfilePictureUploadAPI = new ProfilePictureUploadAPI();
                // This runs off the main thread, and the path passed in is whatever saveBitmap
                // returned, null included.
                sReturnValue = mProfilePictureUploadAPI.UploadAndData(Activity_Edit_Profile.this,mCurrentNamePhotoPath,sCurrentUserID);
                return null;
            }
        }
        uploadPhoto_Task mUploadPhoto_Task = new uploadPhoto_Task();
        mUploadPhoto_Task.execute();
    }

    @Override
    public void onBackPressed() {
        JumpPage();
    }

    /**
     * With no pending change the screen just closes. Otherwise, discarding clears the flag and
     * goes to Activity_Landing, and saving runs SaveData(1). A successful save clears the flag and
     * calls JumpPage again, which then finds no change and finishes.
     */
    void JumpPage(){
        if(CheckAnyChanges()==0){
            // No Change
            finish();
        } else {
            // There is change
            // Alert Save -> Save
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Edit_Profile.this);
            builder.setMessage(getResources().getString(R.string.Text_21))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.btn_15_profile), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            sessChanges.clearValue();
                            Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Landing.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.btn_14_profile), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SaveData(1);
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();


        }
    }

    /**
     * The picked date is formatted with date_02 and compared, ignoring case, with the last saved
     * birthday. Picking the saved date again clears the flag and hides Save, and any other date
     * sets the flag to check_yes and shows Save. monthOfYear is zero-based like Calendar's, so it
     * is set unchanged.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Convert To String
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, monthOfYear);
        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.date_02));
        String sCurDate = format.format(newDate.getTime());

        if (sCurrentBirthday.equalsIgnoreCase(sCurDate)) {
            // Still is the same
            tvValueBirthday.setText(sCurDate);
            sessChanges.clearValue();
            layoutSave.setVisibility(View.GONE);
        }
        else {
            tvValueBirthday.setText(sCurDate);
            sessChanges.clearValue();
            // This is the only place in this class that sets the flag, so only birthday edits
            // count as pending changes.
            sessChanges.KeepValue(getResources().getString(R.string.check_yes));
            layoutSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After confirmation, the method clears the user session, the change flag, the previous-page
     * session and SharedPref's user data before opening Activity_Landing, so no pending birthday
     * edit outlives the logout.
     */
    void Logout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Edit_Profile.this);
        builder.setMessage(getResources().getString(R.string.Text_20))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.btn_15_profile), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.btn_14_profile), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        sessUser.clearUserData();
                        sessChanges.clearValue();
                        sessPrevPage.clearValue();
                        SharedPref.clearUserData();
                        dialog.dismiss();
                        Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Landing.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * It returns 1 when the stored value equals check_yes ignoring case, and 0 otherwise. A
     * missing value is treated as "" and gives 0.
     */
    int CheckAnyChanges(){
        HashMap<String, String> details = sessChanges.getValue();
        String sCheckIfChange;
        if (details.get("value")==null) {
            sCheckIfChange = "";
        }
        else {
            sCheckIfChange = details.get("value");
        }
        if (sCheckIfChange.equalsIgnoreCase(getResources().getString(R.string.check_yes))){
            return 1;
        }
        else {
            return 0;
        }
    }

    /** initialize AsyncTask here
     * @params iType { 0 = save, 1 = back, 2 = change password, 3 = change full name, 4 = change phone no } */
    void SaveData(int iType){
        // When offline, only the no-connection dialog appears, the change stays flagged and
        // nothing navigates.
        if (MaxGoalFunction.isOnline(Activity_Edit_Profile.this)) {
            AsyncUpdateProfileWS mAsyncUpdateProfileWS = new AsyncUpdateProfileWS(iType);
            mAsyncUpdateProfileWS.execute();
        }
        else {
            MaxGoalFunction.showNoConnectionDialog(Activity_Edit_Profile.this);
        }
    }

    /**
     * The whole session record is rewritten with the same fields and only the birthday replaced,
     * because clearUserData wipes every field before saveUserData stores them again. An empty
     * sBirthday, sent when no date was chosen, is stored as it is.
     */
    void ResetSessionData(String sBirthday){
        HashMap<String, String> user = sessUser.getUserData();
        final String sUserID = user.get("user id");
        String sEmail = user.get("email");
        String sUserName = user.get("user name");
        String sPicture = user.get("picture");
        String sContact = user.get("contact");
        String sAddress1 = user.get("address1");
        String sAddress2 = user.get("address2");
        String sAddress3 = user.get("address3");
        String sCountryPhone = user.get("phone country");
        String sPhoneNo = user.get("phone no");
        String sFullName = user.get("full name");
        sessUser.clearUserData();
        sessUser.saveUserData(sUserID, sEmail, sUserName, sFullName, sPicture, sContact, sAddress1,
                sAddress2, sAddress3, sBirthday, sCountryPhone, sPhoneNo);
    }

    /** NEW PUSH NOTIFICATION MASSAGER */

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> user = sessUser.getUserData();
        // The receiver is registered only while a user id is stored, and the notification area is
        // cleared at the same moment.
        if(user.get("user id")!=null){
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));

            // clear the notification area when the app is opened
            NotificationUtils.clearNotifications(getApplicationContext());
        }


    }

    @Override
    protected void onPause() {
        // Unregistered whether or not a user is still logged in, as log out clears the user data
        // before finish pauses this screen. Unregistering a receiver never registered does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public static void receiveNotification(Context context, String mMessage,String sFromPackage,String sMatchID,String sMatchTeam){
    }

    /** AsyncUpdateProfileWS */

    public class AsyncUpdateProfileWS extends AsyncTask<String,Void,Void> {
        /**
         * The task sends the user id, user name, full name and birthday to the profile endpoint.
         * onPreExecute gathers them on the main thread before doInBackground reads them, and
         * iType, fixed at construction, picks the screen to open after success.
         */
        int iType;
        String jsonStr = "";
        String sUserID,sUserName,sFullName,sBirthdate;
        public AsyncUpdateProfileWS(int iType) {
            this.iType = iType;
        }

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();
            // The parameters are appended to the sAPI_00037 base as a query string. User name,
            // full name and birthday go through Uri.encode, so spaces or "&" do not split the
            // string, while the user id is appended as it is. The POST body list is empty.
            jsonStr = sh.makeServiceCall(MaxGoalFunction.sAPI_00037(Activity_Edit_Profile.this)
                    + getResources().getString(R.string.jsonArray_02) + "=" + sUserID + "&"
                    + getResources().getString(R.string.jsonArray_04) + "=" + Uri.encode(sUserName) + "&"
                    + getResources().getString(R.string.jsonArray_05) + "=" + Uri.encode(sFullName) + "&"
                    + getResources().getString(R.string.jsonArray_65) + "=" + Uri.encode(sBirthdate)
                    , ServiceHandler.POST, nameValuePairs);
            return null;
        }

        ProgressDialog progressDialog;
        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                // The value is discarded because the lookup only serves as a check: getString
                // throws when the key is absent, so a reply without jsonArray_01 goes to the
                // catch. A null or unparseable reply fails the same way.
                jObject.getString(getResources().getString(R.string.jsonArray_01));

                Activity_Edit_Profile.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Activity_Edit_Profile.this, getResources().getString(R.string.Toast_15), Toast.LENGTH_SHORT).show();
                    }
                });

                // On success Save is hidden, and the session and sCurrentBirthday are updated, so
                // the next onDateSet compares against the new date. iType 0 stays here, and 1 to 4
                // navigate as the branches below show.
                sessChanges.clearValue();
                layoutSave.setVisibility(View.GONE);
                ResetSessionData(sBirthdate);
                sCurrentBirthday = sBirthdate;
                if (iType==1){
                    JumpPage();
                }
                else if (iType == 2){
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_Password.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else if (iType ==3){
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_FullName.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else if (iType ==4){
                    Intent intent = new Intent(Activity_Edit_Profile.this, Activity_Change_PhoneNo.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e1) {
                // On failure the change flag and the Save button stay, so the user can retry. The
                // reply's jsonArray_14 status is shown if it parses, and otherwise the Dialog_03
                // message.
                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    final String sStatus = jObject.getString(getResources().getString(R.string.jsonArray_14));
                    Activity_Edit_Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Edit_Profile.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e2) {
                    Toast.makeText(Activity_Edit_Profile.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e1.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // This dialog is dismissed first thing in onPostExecute, on success and on failure
            // alike.
            progressDialog = ProgressDialog.show(Activity_Edit_Profile.this, "",getResources().getString(R.string.Dialog_05));
            HashMap<String, String> data = sessUser.getUserData();
            sUserID = data.get("user id");
            sUserName = data.get("user name");
            sFullName = data.get("full name");

            // The placeholder means no birthday was chosen, so an empty string is sent.
            String sCheck = tvValueBirthday.getText().toString();
            if (sCheck.equalsIgnoreCase(getResources().getString(R.string.Text_16))){
                sBirthdate = "";
            }
            else {
                sBirthdate =tvValueBirthday.getText().toString();
            }

        }
    }



    /** AsyncGetProfileWS */

    public class AsyncGetProfileWS extends AsyncTask<String,Void,Void> {
        /**
         * The task reloads the full profile after a picture upload. Only uploadPhoto's success
         * path starts it, after uploading was shown, so its closing dismiss has a dialog to close.
         */
        String jsonStr = "";

        @Override
        protected Void doInBackground(String... params) {
            ServiceHandler sh = new ServiceHandler();
            ArrayList nameValuePairs = new ArrayList<>();
            // Only the user id is sent, to the same sAPI_00037 base that the update task uses.
            jsonStr = sh.makeServiceCall(MaxGoalFunction.sAPI_00037(Activity_Edit_Profile.this)
                            + getResources().getString(R.string.jsonArray_02) + "=" + sCurrentUserID
                    , ServiceHandler.POST, nameValuePairs);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                // The reply's jsonArray_01 member must be an object holding every field read
                // below. A missing field throws before clearUserData runs, so a failed read leaves
                // the stored session as it was.
                JSONObject jresponse = jObject.getJSONObject(getResources().getString(R.string.jsonArray_01));
                String sUserID = jresponse.getString(getResources().getString(R.string.jsonArray_02));
                String sEmail = jresponse.getString(getResources().getString(R.string.jsonArray_03));
                String sUserName = jresponse.getString(getResources().getString(R.string.jsonArray_04));
                String sFullName = jresponse.getString(getResources().getString(R.string.jsonArray_05));
                String sPicture = jresponse.getString(getResources().getString(R.string.jsonArray_06));
                String sContact = jresponse.getString(getResources().getString(R.string.jsonArray_07));
                String sAddress1 = jresponse.getString(getResources().getString(R.string.jsonArray_08));
                String sAddress2 = jresponse.getString(getResources().getString(R.string.jsonArray_09));
                String sAddress3 = jresponse.getString(getResources().getString(R.string.jsonArray_10));
                String sBirthday = jresponse.getString(getResources().getString(R.string.jsonArray_11));
                String sCountryPhone = jresponse.getString(getResources().getString(R.string.pair_05));
                String sPhoneNo = jresponse.getString(getResources().getString(R.string.jsonArray_37));

                sessUser.clearUserData();
                sessUser.saveUserData(sUserID, sEmail, sUserName, sFullName, sPicture, sContact,
                        sAddress1, sAddress2, sAddress3, sBirthday, sCountryPhone, sPhoneNo);

                // Load New Image
                Glide.with(Activity_Edit_Profile.this).load(sPicture)
                        .apply(RequestOptions.circleCropTransform()).into(imgProfile);

            } catch (Exception e1) {
                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    final String sStatus = jObject.getString(getResources().getString(R.string.jsonArray_14));
                    Activity_Edit_Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_Edit_Profile.this, sStatus, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e2) {
                    Toast.makeText(Activity_Edit_Profile.this, getResources().getString(R.string.Dialog_03), Toast.LENGTH_SHORT).show();
                }
                e1.printStackTrace();
            }
            // This runs after both the success and the failure paths and closes the dialog opened
            // in onActivityResult.
            uploading.dismiss();
        }
    }
}
