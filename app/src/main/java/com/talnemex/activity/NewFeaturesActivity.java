/*
 * Screen that shows the new-features layout and, once its fragment reports through
 * NewFeaturesCallback that the features were shown, opens the main page via MainPageLaunchHelper.
 */
package com.talnemex.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talnemex.fragment.NewFeaturesFragment;
import com.talnemex.smartphone.R;
import com.talnemex.v3.utils.MainPageLaunchHelper;

/**
 * Activity which demonstrates new features for user.
 */
public class NewFeaturesActivity extends WrapBaseContextActivity implements NewFeaturesFragment.NewFeaturesCallback {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_features_fragment);
    }

    @Override
    public void onFeaturesShown() {
        MainPageLaunchHelper.INSTANCE.launchMainPage(this);
    }
}
