/*
 * Adds an HTTP layer to BaseFragment. onCreate builds one AsyncHttpClient per fragment with a 6 s
 * timeout and one retry. request posts form parameters to a path under a fixed base URL, using the
 * activity as request context, and onStop cancels every request tied to that context. Subclasses
 * also get toast helpers and a way to start another activity, optionally finishing the host.
 */
package com.belnevo.security.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.ServerUrl;
import com.belnevo.security.view.LoadingDialogHelper;

public abstract class HttpFragment extends BaseFragment {

    protected AsyncHttpClient client;
    protected LoadingDialogHelper loadingDialog;

    protected LinearLayout contentLayout;
    protected Button retryButton;

    private static final int TIMEOUT = 1000 * 6;

    /**
     * apiPath is appended to the fixed base, so "v1/notice/list" posts to the base plus
     * "v1/notice/list". Null params become an empty CommonRequestParams.
     */
    protected void request(String apiPath, CommonRequestParams params, AsyncHttpResponseHandler handler) {
        if (params == null)
            params = new CommonRequestParams();
        client.post(activity, ServerUrl.of("https://api.app.example/" + apiPath), params, handler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client is built before super.onCreate, while the activity field is still unset,
        // which is why the dialog below takes getActivity() directly.
        client = new AsyncHttpClient();
        client.getHttpClient().getParams().setParameter(
                "http.protocol.allow-circular-redirects", true);
        client.setTimeout(TIMEOUT);
        // One retry, waiting 3000 ms before it, on top of the 6000 ms timeout.
        client.setMaxRetriesAndTimeout(1, 3000);
        loadingDialog = new LoadingDialogHelper(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (client != null) {
            // Cancelling by context with interruption keeps replies from reaching handlers once
            // the fragment has stopped.
            client.cancelRequests(activity, true);
        }
    }

    protected void showNoNetworkToast(String api) {
        ToastAlone.show(activity, getString(R.string.no_network));
    }

    protected void showToastResId(int resId) {
        ToastAlone.show(activity, resId);
    }

    protected void showToast(String text) {
        ToastAlone.show(activity, text);
    }

    protected void openActivityAndFinish(Class clazz) {
        openActivity(clazz, true);
    }

    protected void openActivity(Class clazz, boolean finish) {
        Intent it = new Intent(activity, clazz);
        startActivity(it);
        if (finish)
            ((Activity) activity).finish();
    }
}
