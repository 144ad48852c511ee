/*
 * Gives subclasses a shared loading spinner, a window background setter and an error dialog. A
 * subclass passes itself and its root ViewGroup to setUpChildAttr, which builds a large
 * indeterminate ProgressBar inside a hidden RelativeLayout and appends it to that root. After
 * that, showLoading toggles the spinner. Every resume also keeps the soft keyboard hidden, and
 * displayMultilineError hides the spinner before showing its messages in a one-button dialog.
 */
package com.renrilia.maxgoallive.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.util.ViewUtil;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /** layout and view going to be used */
    private RelativeLayout progressBarLayout;
    protected ProgressBar progressBar;
    private ViewGroup childMainLayout;
    private Activity childActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so the keyboard is also kept closed
        // when the user returns to any subclass screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Call this before showLoading or displayMultilineError, because both use the layout built
     * here. Calling it twice adds a second spinner layout to the root.
     */
    protected void setUpChildAttr(Activity activity, ViewGroup view) {
        childActivity = activity;
        childMainLayout = view;

        //setUp progress bar
        setUpProgressBar();
    }

    /**
     * Relies on childActivity and childMainLayout already being set by setUpChildAttr.
     */
    protected void setUpProgressBar()   {
        //setUp relative layout
        progressBarLayout = new RelativeLayout(childActivity);
        // The wrapper starts hidden, so the spinner appears only after showLoading(true).
        progressBarLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The centering rule applies when the root passed to setUpChildAttr is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarLayout.setLayoutParams(params);

        //setUp progress bar
        progressBar = new ProgressBar(childActivity, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        // The bar itself stays visible; its wrapper layout alone controls whether it shows.
        progressBar.setVisibility(View.VISIBLE);
        progressBarLayout.addView(progressBar);

        //add to main layout
        childMainLayout.addView(progressBarLayout);

    }

    protected void showLoading(boolean show) {
        if (show) {
            progressBarLayout.setVisibility(View.VISIBLE);
        } else {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    protected void setBackgroundImage(int drawable)   {
        getWindow().setBackgroundDrawableResource(drawable);
    }

    public void displayMultilineError(List<String> msgList) {
        // Hides the spinner first so it does not stay on screen behind the dialog.
        showLoading(false);

        ViewUtil.showMultiLineDialogWithOneBtn(this, null, msgList, getString(R.string.general_dismiss));
    }



}
