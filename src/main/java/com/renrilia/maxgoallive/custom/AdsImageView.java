package com.renrilia.maxgoallive.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.renrilia.maxgoallive.model.ModelAd;
import com.renrilia.maxgoallive.util.Utilities;
import com.squareup.picasso.Picasso;

/**
 * An ad: shows the ad's picture and opens its link when tapped.
 */
public class AdsImageView extends AppCompatImageView {

    private ModelAd adsDetails;

    public AdsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdsDetails(ModelAd adsDetails) {
        this.adsDetails = adsDetails;
        setClickable(true);
        Picasso.with(getContext()).load(adsDetails.getImageSorceUrl()).into(this);
    }

    /**
     * The screen may set its own click listener on the view, so the tap is handled here.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (adsDetails != null) {
            Utilities.viewInBrowser(getContext(), adsDetails.getAdUrl());
        }
        return true;
    }
}
