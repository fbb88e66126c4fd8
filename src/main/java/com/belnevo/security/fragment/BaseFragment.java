/*
 * Base fragment that, in onCreate, captures the host activity, the application, the logged-in user
 * id and the activity's class name. Once the activity is created, it runs the subclass hooks
 * initViews, initData and initListeners in that order.
 */
package com.belnevo.security.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belnevo.security.WYApplication;

/**
 * fragment的基类
 * @ClassName: BaseFragment
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context activity;
    protected WYApplication app;
    protected String userId;
    protected String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (WYApplication) getActivity().getApplication();
        userId = app.getLoginUserId();
        tag = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: subclass data and listener setup use fields bound by initViews.
        initViews();
        initData();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

}
