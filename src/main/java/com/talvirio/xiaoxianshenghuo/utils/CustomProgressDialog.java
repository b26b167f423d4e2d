package com.talvirio.xiaoxianshenghuo.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talvirio.xiaoxianshenghuo.R;

/**
 * The loading dialog that screens show while a request runs; one shows at a time.
 */
public class CustomProgressDialog extends Dialog {

	private static CustomProgressDialog progressDialog;

	public CustomProgressDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.customprogressdialog);
		setCancelable(false);
	}

	/**
	 * Shows a loading dialog with the message, closing the one that showed before.
	 */
	public static CustomProgressDialog createDialog(Context context, String message) {
		stopProgressDialog();
		progressDialog = new CustomProgressDialog(context);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Dismisses the dialog that shows, if any.
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// Its screen has gone, and its window with it.
			}
			progressDialog = null;
		}
	}
}
