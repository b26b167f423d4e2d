package com.talvirio.xiaoxianshenghuo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * The details banner that AsyncDownImage sets; it travels in a Bundle through putSerializable.
 */
public class AsyncImageView extends ImageView implements Serializable {

	private static final long serialVersionUID = 1L;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
