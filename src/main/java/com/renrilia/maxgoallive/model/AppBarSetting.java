/*
 * Carries the title bar options that AppBar reads: a title, flags that hide the menu, back and
 * close buttons, and a background flag. The constructor turns one AppBarMode into the three hide
 * flags. Parcelable support lets the object travel inside a fragment's argument Bundle.
 */
package com.renrilia.maxgoallive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppBarSetting implements Parcelable {

    private String title; // appbar title

    private Boolean hideMenu;
    private Boolean transparentBg;
    private Boolean hideBack;
    private Boolean hideClose;

    /**
     * Each mode shows at most one of the three buttons, and HideAll shows none.
     */
    public enum AppBarMode{
        VisibleBack, VisibleClose, VisibleMenu, HideAll
    }

    public AppBarSetting(String title, AppBarMode appBarMode){

        // make sure title is not null
        if(title == null){
            this.title = "";
        }else{
            this.title = title;
        }

        // No mode sets this, so every new setting starts with the flag false.
        transparentBg = false;

        // handle AppBarMode
        switch (appBarMode){
            case VisibleBack: // display only back
                hideMenu = true;
                hideBack = false;
                hideClose = true;
                break;
            case VisibleClose: // display only close
                hideMenu = true;
                hideBack = true;
                hideClose = false;
                break;
            case VisibleMenu: // display only menu
                hideMenu = false;
                hideBack = true;
                hideClose = true;
                break;
            case HideAll: // hide all
                hideMenu = true;
                hideBack = true;
                hideClose = true;
                break;
        }
    }

    public Boolean getHideMenu(){
        return hideMenu;
    }

    public void setHideMenu(Boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public Boolean getTransparentBg(){
        return transparentBg;
    }

    public void setTransparentBg(Boolean transparentBg) {
        this.transparentBg = transparentBg;
    }

    public Boolean getHideBack() {
        return hideBack;
    }

    public void setHideBack(Boolean hideBack) {
        this.hideBack = hideBack;
    }

    public Boolean getHideClose() {
        return hideClose;
    }

    public void setHideClose(Boolean hideClose) {
        this.hideClose = hideClose;
    }

    public void setTitle(String title) {
        // Unlike the constructor, this stores null as given.
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    //region implements Parcelable
    public AppBarSetting(Parcel in) {
        // Reads in exactly the order writeToParcel writes (title, then the menu, background, back
        // and close flags); changing one side without the other mixes up the flags.
        title = in.readString();
        // Any nonzero int reads as true, though writeToParcel writes only 1 or 0.
        hideMenu = in.readInt() != 0;
        transparentBg = in.readInt() != 0;
        hideBack = in.readInt() != 0;
        hideClose = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Each flag is unboxed, so one set to null through its setter throws here.
        dest.writeInt(hideMenu ? 1 : 0);
        dest.writeInt(transparentBg ? 1 : 0);
        dest.writeInt(hideBack ? 1 : 0);
        dest.writeInt(hideClose ? 1 : 0);
    }

    /**
     * Android looks up this public static final field by name to rebuild the object from a Parcel.
     */
    public static final Creator<AppBarSetting> CREATOR = new Creator<AppBarSetting>() {
        @Override
        public AppBarSetting createFromParcel(Parcel in) {
            return new AppBarSetting(in);
        }

        @Override
        public AppBarSetting[] newArray(int size) {
            return new AppBarSetting[size];
        }
    };
    //endregion
}
