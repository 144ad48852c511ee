/*
 * Drives a fixed four-row side menu in a RecyclerView. Row 0 shows the signed-in user's picture
 * and name, and rows 1 to 3 are the contact, follow and about entries. Rows are identified by
 * position alone, so getItemViewType, onBindViewHolder and both click handlers must agree on the
 * same 0 to 3 numbering. User state comes from SessionUser: a null "user id" means no one is
 * signed in, which changes both what the profile row shows and where tapping it leads. The context
 * passed in must be an Activity, because it is cast and used for finish, layout inflation and
 * display metrics.
 */
package com.renrilia.maxgoallive.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.activity.Activity_Account;
import com.renrilia.maxgoallive.activity.Activity_Edit_Profile;
import com.renrilia.maxgoallive.util.ImageUtil;
import com.renrilia.maxgoallive.util.SessionUser;
import com.renrilia.maxgoallive.util.StringUtil;
import com.renrilia.maxgoallive.util.Utilities;
import com.renrilia.maxgoallive.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;

public class Adapter_Menu extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_PROFILE_INFO = 0;
    private static final int TYPE_MENU_ITEM = 1;

    private Context mContext;
    private final Activity mActivity;

    /**
     * The profile holder reads this at click time, so a sign-in or sign-out after construction is
     * seen when the row is tapped.
     */
    SessionUser sessionUser;

    public Adapter_Menu(Context mContext) {
        this.mContext = mContext;
        // The constructor throws ClassCastException here if the context is not an Activity.
        this.mActivity = (Activity)mContext;

        sessionUser = new SessionUser(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType){
            case TYPE_PROFILE_INFO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_menu_profile, parent, false);
                return new ViewHolderProfileInfo(view);
            case TYPE_MENU_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_menu_item, parent, false);
                return new ViewHolderMenuItem(view);
        }

        // Reached only for a viewType other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0)   {
            ViewHolderProfileInfo viewHolderProfileInfo = (ViewHolderProfileInfo)holder;
            // A fresh SessionUser is built on each bind, so the row reflects the stored user data
            // at the moment it is rebound.
            HashMap<String, String> userData = new SessionUser(mContext).getUserData();

            // No user id means signed out. The row then shows a rounded placeholder image and an
            // empty name, which also clears a name left over from an earlier bind.
            if (userData.get("user id") == null)  {
                viewHolderProfileInfo.imgViewUserImage.setImageDrawable(ImageUtil.roundedBitmapDrawable(mContext, R.drawable.account_username));
                viewHolderProfileInfo.txtViewUserName.setText("");
            } else {
                viewHolderProfileInfo.txtViewUserName.setText(userData.get("user name"));
                // Loads the stored picture URL and cuts it to a circle. fit() scales it to the
                // ImageView's bounds, so the request waits until that view has been laid out.
                Picasso.with(mContext)
                        .load(userData.get("picture"))
                        .fit()
                        .transform(new ImageUtil.CircleTransform())
                        .into(viewHolderProfileInfo.imgViewUserImage);
            }

        } else {
            ViewHolderMenuItem viewHolderMenuItem = (ViewHolderMenuItem)holder;

            // Position 3 sets only the title, so that row keeps whatever icon its layout provides
            // or a recycled holder last showed.
            switch (position) {
                case 1: //Contact US
                    viewHolderMenuItem.imgViewMenuIcon.setImageResource(R.drawable.menu_contactus);
                    viewHolderMenuItem.txtViewMenuTitle.setText(StringUtil.capitalizeWords(mContext, R.string.menu_contactUs));
                    break;
                case 2: //Follow US
                    viewHolderMenuItem.imgViewMenuIcon.setImageResource(R.drawable.menu_followus);
                    viewHolderMenuItem.txtViewMenuTitle.setText(StringUtil.capitalizeWords(mContext, R.string.menu_followUs));
                    break;
                case 3: //About
                    viewHolderMenuItem.txtViewMenuTitle.setText(StringUtil.capitalizeWords(mContext, R.string.menu_about));
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)  return TYPE_PROFILE_INFO;
        else    return TYPE_MENU_ITEM;
    }

    @Override
    public int getItemCount() {
        // Fixed count of one profile row plus three menu rows. Adding an entry means changing this
        // value, the bind switch and the click switch together.
        return 4;
    }

    /**
     * Profile row holder. The image and the name trigger the same action, and the close button
     * finishes the host activity.
     */
    public class ViewHolderProfileInfo extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgViewUserImage;
        private TextView txtViewUserName;
        private Button btnClose;

        public ViewHolderProfileInfo(View view) {
            super(view);

            imgViewUserImage = view.findViewById(R.id.layout_adapter_menu_profile_imgViewUserImage);
            txtViewUserName = view.findViewById(R.id.layout_adapter_menu_profile_txtViewUserName);
            btnClose = view.findViewById(R.id.layout_adapter_menu_profile_btnClose);

            imgViewUserImage.setOnClickListener(this);
            txtViewUserName.setOnClickListener(this);
            btnClose.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Dispatch compares view ids, so the image, name and close button need distinct ids in
            // the layout.
            if ((id == imgViewUserImage.getId()) || (id == txtViewUserName.getId())) {
                Intent intent;
                // Signed-out users go to the account screen and signed-in users to profile
                // editing. CLEAR_TOP reuses an existing instance of that activity in the task by
                // closing the activities above it, instead of stacking another copy.
                if (sessionUser.getUserData().get("user id") == null)  {
                    intent = new Intent(mContext, Activity_Account.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(mContext, Activity_Edit_Profile.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                mContext.startActivity(intent);
            } else if (view.getId() == btnClose.getId())    {
                mActivity.finish();
            }
        }
    }

    public class ViewHolderMenuItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgViewMenuIcon;
        private TextView txtViewMenuTitle;

        public ViewHolderMenuItem(View view) {
            super(view);

            imgViewMenuIcon = view.findViewById(R.id.layout_adapter_menu_item_imgViewMenuIcon);
            txtViewMenuTitle = view.findViewById(R.id.layout_adapter_menu_item_txtViewMenuTitle);

            imgViewMenuIcon.setOnClickListener(this);
            txtViewMenuTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While the adapter is updating, getAdapterPosition returns NO_POSITION (-1), which
            // matches no case, so the tap is ignored.
            int position = getAdapterPosition();

            switch (position)   {
                case 1: //Contact US
                    contactUsFunc();
                    break;
                case 2: //Follow US
                    followUsFunc();
                    break;
                case 3: //About
                    aboutFunc();
                    break;
            }
        }
    }

    /**
     * Shows a full-width dialog pinned to the bottom of the screen, with six link entries and a
     * cancel entry. Each entry dismisses the dialog before it acts.
     */
    private void followUsFunc()   {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_follow_us, null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Each icon is a ninth of the screen width, used for both its width and height. On a
        // 1080-pixel-wide display, for example, 1080 / 9 gives 120 by 120 pixel icons.
        int imgWidth = width/9;

        final Dialog mBottomSheetDialog = new Dialog (mContext, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        RelativeLayout layoutFacebook = view.findViewById(R.id.layoutFaceBook);
        RelativeLayout layoutTwitter = view.findViewById(R.id.layoutTwitter);
        RelativeLayout layoutGPlus = view.findViewById(R.id.layoutGPlus);
        RelativeLayout layoutLinkedin = view.findViewById(R.id.layoutLinkedin);
        RelativeLayout layoutYoutube = view.findViewById(R.id.layoutYoutube);
        RelativeLayout layoutInstagram = view.findViewById(R.id.layoutInstagram);

        RelativeLayout layoutCancel = view.findViewById(R.id.layoutCancel);

        ImageView imgFacebook = view.findViewById(R.id.imgFacebook);
        imgFacebook.getLayoutParams().height = imgWidth;
        imgFacebook.getLayoutParams().width = imgWidth;
        ImageView imgTwitter = view.findViewById(R.id.imgTwitter);
        imgTwitter.getLayoutParams().height = imgWidth;
        imgTwitter.getLayoutParams().width = imgWidth;
        ImageView imgGPlus = view.findViewById(R.id.imgGPlus);
        imgGPlus.getLayoutParams().height = imgWidth;
        imgGPlus.getLayoutParams().width = imgWidth;
        ImageView imgLinkedin = view.findViewById(R.id.imgLinkedin);
        imgLinkedin.getLayoutParams().height = imgWidth;
        imgLinkedin.getLayoutParams().width = imgWidth;
        ImageView imgYoutube = view.findViewById(R.id.imgYoutube);
        imgYoutube.getLayoutParams().height = imgWidth;
        imgYoutube.getLayoutParams().width = imgWidth;
        ImageView imgInstagram = view.findViewById(R.id.imgInstagram);
        imgInstagram.getLayoutParams().height = imgWidth;
        imgInstagram.getLayoutParams().width = imgWidth;

        // The first entry tries an installed app and uses the browser only if that fails.
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String facebookUrl = mContext.getResources().getString(R.string.follow_us_01);
                try {
                    // throws if the Facebook app is not installed, falling back to the browser
                    mActivity.getPackageManager().getPackageInfo(mContext.getResources().getString(R.string.facebook_manager), 0);
                    // The app prefix resource is joined to the same URL string that the browser
                    // fallback uses.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.facebook_actionview) + facebookUrl));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Utilities.viewInBrowser(mContext, facebookUrl);
                }
            }
        });

        // This entry and the ones after it open their URL resource directly through
        // Utilities.viewInBrowser.
        layoutTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String followUsUrl = mContext.getResources().getString(R.string.follow_us_02);
                Utilities.viewInBrowser(mContext, followUsUrl);
            }
        });

        layoutGPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String followUsUrl = mContext.getResources().getString(R.string.follow_us_03);
                Utilities.viewInBrowser(mContext, followUsUrl);
            }
        });

        layoutLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String followUsUrl = mContext.getResources().getString(R.string.follow_us_04);
                Utilities.viewInBrowser(mContext, followUsUrl);
            }
        });

        layoutYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String followUsUrl = mContext.getResources().getString(R.string.follow_us_05);
                Utilities.viewInBrowser(mContext, followUsUrl);
            }
        });

        layoutInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String followUsUrl = mContext.getResources().getString(R.string.follow_us_06);
                Utilities.viewInBrowser(mContext, followUsUrl);
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
    }

    private void contactUsFunc()    {
        // Uses ACTION_SENDTO with the URI from the contact_us resource, wrapped in a chooser
        // titled by side_menu_05 so the user picks the handling app.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse( mContext.getResources().getString(R.string.contact_us)));
        mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.side_menu_05)));
    }

    private void aboutFunc()    {
        // The version and build text are fixed literals, so they change only when this list is
        // edited. The null title and null button label are passed to ViewUtil unchanged.
        ViewUtil.showMultiLineDialogWithOneBtn(mContext, null, Arrays.asList("Version: 1.2.5", "Build: 12"), null);
    }

}
