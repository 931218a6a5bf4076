/*
 * Base fragment that mirrors Activity: onCreateView builds the same bar-over-layout view through
 * Activity.createRootView. It then binds @BindView fields against that view and fills the content
 * part from params passed in with setReceiveDataParams. The bar exists only from onCreateView on.
 * So every bar setter except setUINavigationBarVisibility needs the view to exist first.
 * Visibility set earlier is kept in a field and applied when the bar is built.
 */
package com.raldato.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.annotation.ViewInjectUtils;
import com.raldato.core.parse.DataCollection;

/**
 * 片段基类：标题栏在上，@SetContentView 的布局在下；绑定 @BindView 字段，按名称填入收到的参数
 */
public class Fragment extends android.support.v4.app.Fragment {
	private UINavigationBar navigationBar;
	private View rootView;
	/** 视图创建前设置的标题栏可见性，在 onCreateView 中生效 */
	private int navigationBarVisibility = View.VISIBLE;
	private DataCollection receiveDataParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		navigationBar = new UINavigationBar(inflater.getContext(), this::onLeftClick, this::onRightClick);
		// Applies any visibility that was requested before the view existed.
		navigationBar.setVisibility(navigationBarVisibility);
		LinearLayout layout = Activity.createRootView(inflater, this, navigationBar);
		rootView = layout;
		ViewInjectUtils.inject(this, layout);
		// Params must be set before onCreateView to reach the views. Setting them later only
		// changes what getReceiveDataParams returns.
		if (receiveDataParams != null) {
			// Only the content part (child 1) is filled, not the bar. With no @SetContentView,
			// child 1 is null and nothing is filled.
			Activity.fill(Activity.views(layout.getChildAt(1)), receiveDataParams);
		}
		return layout;
	}

	public View getRootView() {
		return rootView;
	}

	public void setTitleText(String text) {
		navigationBar.setTitleText(text);
	}

	public void setLeftText(String text) {
		navigationBar.setLeftText(text);
	}

	public void setRightText(String text) {
		navigationBar.setRightText(text);
	}

	public void setRightButtonImage(int resId) {
		navigationBar.setRightButtonImage(resId);
	}

	public void setUINavigationBarVisibility(int visibility) {
		navigationBarVisibility = visibility;
		if (navigationBar != null) {
			navigationBar.setVisibility(visibility);
		}
	}

	/**
	 * Like the other bar setters, this throws NullPointerException if called before onCreateView.
	 */
	public void setUINavigationBarLeftButtonVisibility(int visibility) {
		navigationBar.setLeftButtonVisibility(visibility);
	}

	/** 标题栏左按钮 */
	public void onLeftClick() {
	}

	/** 标题栏右按钮 */
	public void onRightClick() {
	}

	/** 刷新，参数由所在界面交来 */
	public void onRefresh(DataCollection params) {
	}

	public void pushViewController(String className, DataCollection params, boolean animated) {
		Context.pushViewController(getActivity(), className, params, animated);
	}

	public void pushViewController(String className, boolean animated) {
		Context.pushViewController(getActivity(), className, null, animated);
	}

	/** 收到的参数，未设置时为 null */
	public DataCollection getReceiveDataParams() {
		return receiveDataParams;
	}

	public void setReceiveDataParams(DataCollection params) {
		receiveDataParams = params;
	}
}
