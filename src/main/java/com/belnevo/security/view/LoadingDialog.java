/*
 * Builds a centred loading dialog from its theme style and layout, all in the constructor, with
 * the window set to 110 by 110. WindowManager.LayoutParams sizes are pixels, so the box looks
 * smaller on denser screens.
 */
package com.belnevo.security.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belnevo.security.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context, R.style.BelneVoTheme_Dialog_Loading);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = 110;
		params.height = 110;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
		setContentView(R.layout.loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setMessage(String message) {
		
	}

	public void setMessage(int resId) {
		
	}
}
