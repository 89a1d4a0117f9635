package com.weltarix.recadascommunicator.ui.base;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.weltarix.recadascommunicator.ui.activity.RxbaseActivity;

/**
 * Subclasses supply the layout id, initViews() and initToolBar(); views are bound before either
 * runs.
 */
public abstract class RxBaseActivity extends RxbaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        initToolBar();
    }

    public abstract int getLayoutId();

    public abstract void initToolBar();

    public abstract void initViews(Bundle savedInstanceState);
}
