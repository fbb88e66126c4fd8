/*
 * Base for dialogs that fill the screen: each constructor sets the given layout, sizes the window
 * to the display, then calls the subclass hooks in a fixed order.
 */
package com.belnevo.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.belnevo.android.ResourceIds;

/**
 * Dialog基类
 */
public abstract class BelneVoBaseDialog extends Dialog {

    public BelneVoBaseDialog(Context context, int layoutResID) {
        super(context, ResourceIds.StyleRes.BelneVoTheme_Dialog);
        init(layoutResID);
    }

    public BelneVoBaseDialog(Context context, int layoutResID, int theme) {
        super(context, theme);
        init(layoutResID);
    }

    /**
     * The layout is set first so the hooks can find its views; the hooks run inside the superclass
     * constructor, so subclass field initializers have not run yet.
     */
    private void init(int layoutResID) {
        setContentView(layoutResID);
        this.setProperty();
        this.initView();
        this.initData();
        this.setListener();
    }

    @SuppressWarnings("deprecation")
    private void setProperty() {

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d =
                getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // A factor of 1 makes the window match the display, e.g. 1080x1920 becomes 1080x1920.
        lp.height = (int) (1 * d.getHeight()); // 高度设置为屏幕的1.0
        lp.width = (int) (1 * d.getWidth()); // 宽度设置为屏幕的1.0
        window.setAttributes(lp);

    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

}
