package com.talvirio.xiaoxianshenghuo.adapter;

import android.content.Context;

import java.util.List;

/**
 * The hot keywords' chips; they look like the history's.
 */
public class MainSexangleAdapter1 extends MainSexangleAdapter {

	public MainSexangleAdapter1(Context context, List<String> list, String type) {
		super(context, list, type);
	}
}
