/*
 * Base fragment on RxFragment that inflates the layout given by getLayoutId, binds the subclass's
 * annotated view fields with ButterKnife once the view exists, and then calls initViews. It keeps
 * the hidden flag from onHiddenChanged so subclasses can read it with getHidden, and onBackPress
 * returns false unless a subclass overrides it.
 */
package com.weltarix.recadascommunicator.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class RxBaseFragment extends RxFragment {

    //frag是否被隐藏；在fragmentAdapter里，所有fragment添加后，只有一个显示，其余被隐藏
    private boolean isHidden = false;

    private View rootView;

    public boolean getHidden(){
        return isHidden;
    }

    public boolean onBackPress() {
        return false;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    /**
     * Binding runs before initViews so the subclass code there can use the bound fields.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //bind view
        ButterKnife.bind(this, view);
        // init view
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden=hidden;
    }

    public abstract int getLayoutId();

    public abstract void initViews();
}
