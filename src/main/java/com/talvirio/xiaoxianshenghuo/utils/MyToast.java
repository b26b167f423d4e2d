/*
 * Two static methods inflate a toast layout, set the message text and width, and show it at the
 * top of the screen with a vertical offset. They differ only in the layout used, toast or toast1.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirio.xiaoxianshenghuo.R;

public final class MyToast {
	
	//x:Toast框架宽度
	public static final void show(Context c, int duration, int x, int height, String txt) {
		//使用自定义 toast
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the root layout params from the XML are not applied.
		View toastView = inflater.inflate(R.layout.toast,null);
		//显示文字，宽度为x
		TextView message = (TextView) toastView.findViewById(R.id.message);
		message.setText(txt);
		// x is a width in pixels; the height wraps the text.
		LinearLayout.LayoutParams textLine = new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.WRAP_CONTENT);
		message.setLayoutParams(textLine);
		//Toast，显示多久，显示的父布局
		Toast toast = new Toast(c);
		// Here height is the vertical offset in pixels from the top, not a size.
		toast.setGravity(
        			Gravity.TOP, 0, height); //顶部
		toast.setDuration(duration);
		toast.setView(toastView);
		toast.show();
	}
	public static final void show1(Context c, int duration, int x, int height, String txt) {
		//使用自定义 toast
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same steps as show, with the toast1 layout.
		View toastView = inflater.inflate(R.layout.toast1,null);
		//显示文字，宽度为x
		TextView message = (TextView) toastView.findViewById(R.id.message);
		message.setText(txt);
		LinearLayout.LayoutParams textLine = new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.WRAP_CONTENT);
		message.setLayoutParams(textLine);
		//Toast，显示多久，显示的父布局
		Toast toast = new Toast(c);
		toast.setGravity(
        			Gravity.TOP, 0, height); //顶部
		toast.setDuration(duration);
		toast.setView(toastView);
		toast.show();
	}
}
