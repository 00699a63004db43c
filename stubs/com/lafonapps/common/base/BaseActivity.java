package com.lafonapps.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's base activity, which shows banner ads in the container that
 * getBannerViewContainer() gives. Ads are not rebuilt here: this only keeps the contract.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract ViewGroup getBannerViewContainer();
}
