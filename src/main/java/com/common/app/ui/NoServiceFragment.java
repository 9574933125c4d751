/*
 * Shows the fragment_no_service layout as a static screen; initView leaves the inflated view
 * untouched.
 */
package com.common.app.ui;

import android.view.View;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;

public class NoServiceFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_no_service;
    }

    @Override
    protected void initView(View view) {

    }

}
