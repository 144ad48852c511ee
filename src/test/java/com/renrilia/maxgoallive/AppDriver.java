package com.renrilia.maxgoallive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.activity.Activity_Login;
import com.renrilia.maxgoallive.util.MaxGoalFunction;
import com.renrilia.maxgoallive.util.ServiceHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Drives the app under Robolectric as a user would, against the server replacement in stubs/.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static ApiServer server() {
        try {
            return ApiServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main thread run what the app's background work posts to it until the condition
     * holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // the clock moves on too, as delayed work (Picasso's batches) waits for it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account on the server: user name "kl&sel_fan", the password "secret", a Malaysian phone. */
    public static class Account {
        public final String email = "fan" + System.nanoTime() + "@example.com";
        public final String phoneNo = String.valueOf(100000000 + (System.nanoTime() / 1000) % 900000000);
    }

    /** Signs the account up on the server, with its phone verified unless told otherwise. */
    public static Account signUp(boolean verifyPhone) {
        Account account = new Account();
        call(MaxGoalFunction.sAPI_00002(context()) + "user_name=" + Uri.encode("kl&sel_fan") + "&email=" + account.email
                + "&password=secret&confirm_password=secret&phone_country=60&phone_no=" + account.phoneNo);
        if (verifyPhone) {
            call(MaxGoalFunction.sAPI_00005(context()) + "phone_country=60&phone_no=" + account.phoneNo);
            call(MaxGoalFunction.sAPI_00004(context()) + "phone_country=60&phone_no=" + account.phoneNo
                    + "&code=" + server().lastCode("60", account.phoneNo));
        }
        return account;
    }

    /** A POST to the server, as the app's screens send them. */
    public static String call(String address) {
        return new ServiceHandler().makeServiceCall(address, ServiceHandler.POST, new ArrayList<>());
    }

    /** Logs in through the Login screen and returns the screen it opens. */
    public static Intent logIn(String email, String password) {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etNewPassword, password);
        login.findViewById(R.id.layoutLogIn).performClick();
        return nextStarted(login);
    }

    /** A new account with a verified phone, logged in. */
    public static Account loggedIn() {
        Account account = signUp(true);
        logIn(account.email, "secret");
        return account;
    }

    /**
     * Waits for a dialog with this message to show. Others may show too: without Play services,
     * Activity_Loading also shows the Play services dialog.
     */
    public static AlertDialog dialogSaying(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a toast with this text. */
    public static void toastSays(String text) {
        waitFor("a toast saying \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Creates, starts and resumes the screen that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown on the screen, a line each; a list's rows as "row: a | b | c". */
    public static List<String> visibleTexts(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            // every row, also those scrolled out of sight
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                List<String> row = new ArrayList<>();
                collect(holder.itemView, row);
                lines.add("row: " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString().trim());
        }
    }
}
