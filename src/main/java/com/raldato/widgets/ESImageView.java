/*
 * Image view that loads a remote image through Picasso.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 网络图片
 */
public class ESImageView extends ImageView {

	public ESImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按地址加载图片
	 * @param url 图片地址
	 */
	public void setImageURI(String url) {
		// A null or empty address leaves the current image unchanged.
		if (url == null || url.length() == 0) {
			return;
		}
		Picasso.with(getContext()).load(url).into(this);
	}
}
