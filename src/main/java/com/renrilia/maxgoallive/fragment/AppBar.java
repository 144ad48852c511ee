/*
 * Builds a title bar from an AppBarSetting passed in the fragment arguments. onCreateView inflates
 * the layout, routes all three image buttons to this fragment's onClick, reads the setting and
 * applies its title and button visibility. The host activity becomes the menu callback in
 * onAttach, while back and close finish that activity directly. updateAppBarTitle changes the
 * shown title later and depends on the views made in onCreateView.
 */
package com.renrilia.maxgoallive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.model.AppBarSetting;

public class AppBar extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView imgViewBack, imgViewMenu, imgViewClose;
    private TextView txtViewTitle;
    private AppBarSetting appBarSetting;
    private final String appBarBundle = "appBarSetting";

    /**
     * Set in onAttach from the host context, so it is null before the fragment is attached.
     */
    private callBackInterface mCallBack;

    public interface callBackInterface {
        void imgViewMenuClicked();
        void imgViewCloseClicked();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_bar, container, false);

        // initView
        imgViewBack = view.findViewById(R.id.imgViewAppBarBack);
        imgViewMenu = view.findViewById(R.id.imgViewAppBarMenu);
        imgViewClose = view.findViewById(R.id.imgViewAppBarClose);
        txtViewTitle = view.findViewById(R.id.txtViewAppBarTitle);

        imgViewBack.setOnClickListener(this);
        imgViewMenu.setOnClickListener(this);
        imgViewClose.setOnClickListener(this);

        // The arguments must hold an AppBarSetting under the "appBarSetting" key; with no
        // arguments getArguments() returns null and this line throws. refreshAppBar runs after the
        // views are found because it writes into them.
        appBarSetting = this.getArguments().getParcelable(appBarBundle);

        refreshAppBar();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // set call back
        mCallBack = (callBackInterface) context;

    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, since every button shares this one listener.
        if (v == imgViewBack) {
            getActivity().finish();
        } else if (v == imgViewMenu) {
            mCallBack.imgViewMenuClicked();
        } else if (v == imgViewClose) {
            getActivity().finish();
        }
    }

    public void updateAppSetting(AppBarSetting appBarSetting) {
        // Only stores the setting; the views are redrawn only by refreshAppBar, which onCreateView
        // calls after reading the setting from the arguments again.
        this.appBarSetting = appBarSetting;
    }

    public void updateAppBarTitle(String appBarTitle) {
        // The title is kept in the setting as well, so the two stay in step; calling this before
        // onCreateView throws, since the setting and the view are still null then.
        appBarSetting.setTitle(appBarTitle);
        txtViewTitle.setText(appBarSetting.getTitle());
    }

    private void refreshAppBar(){
        txtViewTitle.setText(appBarSetting.getTitle());

        // hide AppBar button according to AppBarSetting
        if (appBarSetting.getHideBack()) {
            imgViewBack.setVisibility(View.GONE);
        } else {
            imgViewBack.setVisibility(View.VISIBLE);
        }
        if (appBarSetting.getHideMenu()) {
            imgViewMenu.setVisibility(View.GONE);
        } else {
            imgViewMenu.setVisibility(View.VISIBLE);
        }
        if (appBarSetting.getHideClose()) {
            imgViewClose.setVisibility(View.GONE);
        } else {
            imgViewClose.setVisibility(View.VISIBLE);
        }
    }
}
