/*
 * Base screen that stacks a navigation bar above the layout named by @SetContentView, binds
 * @BindView fields and fills named views from the "params" intent extra. It registers itself in
 * ActivityManager in onCreate and leaves it in onDestroy. finishWithRefresh and finishWithParent
 * use that stack to reach the screen below. A view's name is the resource entry name of its id,
 * and this name links fill, collect and the data keys. The static helpers createRootView, views
 * and fill are shared with Fragment.
 */
package com.raldato.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldato.annotation.SetContentView;
import com.raldato.annotation.ViewInjectUtils;
import com.raldato.base.helper.ActivityManager;
import com.raldato.base.helper.StatusBarUtil;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：标题栏在上，@SetContentView 的布局在下；绑定 @BindView 字段，按名称填入收到的参数
 */
public class Activity extends android.support.v4.app.FragmentActivity {
	private UINavigationBar navigationBar;
	/** 布局根视图 */
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window's features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityManager.add(this);
		navigationBar = new UINavigationBar(this, this::onLeftClick, this::onRightClick);
		LinearLayout rootView = createRootView(getLayoutInflater(), this, navigationBar);
		// Child 0 is the bar. With no @SetContentView there is no child 1, so contentView is null
		// and getViews returns an empty list.
		contentView = rootView.getChildAt(1);
		setContentView(rootView);
		// Binding comes after setContentView so findViewById on the decor view can reach the
		// inflated layout. fill runs last and writes the received values into the named views.
		ViewInjectUtils.inject(this);
		fill(getViews(), getReceiveDataParams());
	}

	@Override
	protected void onDestroy() {
		ActivityManager.remove(this);
		super.onDestroy();
	}

	public UINavigationBar getNavigationBar() {
		return navigationBar;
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
		navigationBar.setVisibility(visibility);
	}

	/**
	 * @param color 标题栏背景色
	 * @param statusBar 状态栏是否同色
	 */
	public void setUINavigationBarBackgroundColor(int color, boolean statusBar) {
		navigationBar.setBackgroundColor(color);
		if (statusBar) {
			StatusBarUtil.setColorNoTranslucent(this, color);
		}
	}

	/** 标题栏左按钮：关闭界面 */
	public void onLeftClick() {
		finish();
	}

	/** 标题栏右按钮 */
	public void onRightClick() {
	}

	/** 上层界面关闭时带回的参数（finishWithRefresh） */
	public void onRefresh(DataCollection params) {
	}

	public void pushViewController(String className, DataCollection params, boolean animated) {
		Context.pushViewController(this, className, params, animated);
	}

	public void pushViewController(String className, boolean animated) {
		Context.pushViewController(this, className, null, animated);
	}

	/**
	 * 打开本界面时收到的参数的副本，没有时为空集合
	 */
	public DataCollection getReceiveDataParams() {
		DataCollection params = new DataCollection();
		// 经 Parcel 传递后 DataCollection 会以 ArrayList 读回，所以按 List 复制
		Object extra = getIntent().getSerializableExtra("params");
		// A missing extra gives null, which fails the instanceof test and leaves the collection
		// empty. Each element must be a Data, or the cast throws ClassCastException.
		if (extra instanceof List) {
			for (Object data : (List<?>) extra) {
				params.add((Data) ((Data) data).clone());
			}
		}
		return params;
	}

	/**
	 * 按布局顺序收集分组（android:tag，逗号分隔）中文本视图的名称和文字
	 */
	public DataCollection collect(String group) {
		DataCollection params = new DataCollection();
		for (View view : getViews()) {
			String name = nameOf(view);
			// Example: a view tagged "login, profile" is collected for group "profile", because
			// each comma part is trimmed before comparing. Edit boxes, buttons and check boxes are
			// TextView subclasses, so they count too.
			if (name != null && view instanceof TextView && inGroup(view, group)) {
				params.add(new Data(name, ((TextView) view).getText().toString()));
			}
		}
		return params;
	}

	/**
	 * 逐个校验输入框，提示第一个错误并返回 false；全部通过返回 true
	 */
	public boolean validator() {
		// Boxes are checked in layout order and the loop stops at the first failure, so only one
		// toast is shown.
		for (View view : getViews()) {
			if (view instanceof ESTextBox) {
				String message = ((ESTextBox) view).validate();
				if (message != null) {
					ToastHelper.toastShow(this, message);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 界面的视图，按布局顺序，布局根视图在前
	 */
	public List<View> getViews() {
		return views(contentView);
	}

	/**
	 * 关闭本界面，并把参数交给下面一层界面的 onRefresh
	 */
	public void finishWithRefresh(DataCollection params) {
		// The screen below is looked up in the stack before finish. Its onRefresh runs
		// synchronously, before this method returns.
		Activity parent = ActivityManager.previous(this);
		finish();
		if (parent != null) {
			parent.onRefresh(params);
		}
	}

	/**
	 * 关闭本界面；withParent 为 true 时同时关闭下面一层界面
	 */
	public void finishWithParent(boolean withParent) {
		Activity parent = ActivityManager.previous(this);
		// When there is no screen below, only this one is closed, even if withParent is true.
		if (withParent && parent != null) {
			parent.finish();
		}
		finish();
	}

	/** dp 换算为像素 */
	public static int dip2px(android.content.Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 纵向排列标题栏和 screen 的 @SetContentView 布局（第二个子视图） */
	static LinearLayout createRootView(LayoutInflater inflater, Object screen, UINavigationBar navigationBar) {
		LinearLayout rootView = new LinearLayout(inflater.getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(navigationBar);
		// getAnnotation reads the concrete class of screen, so each Activity or Fragment subclass
		// supplies its own layout.
		SetContentView layout = screen.getClass().getAnnotation(SetContentView.class);
		if (layout != null) {
			View content = inflater.inflate(layout.value(), rootView, false);
			// Height 0 with weight 1 lets the layout fill all the height the bar leaves.
			rootView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		return rootView;
	}

	/** root 及其下所有视图，按布局顺序 */
	static List<View> views(View root) {
		List<View> views = new ArrayList<View>();
		if (root != null) {
			addViews(root, views);
		}
		return views;
	}

	private static void addViews(View view, List<View> views) {
		// Pre-order: a group comes before its children, and the children follow in child-index
		// order.
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addViews(group.getChildAt(i), views);
			}
		}
	}

	/** 按名称（id 的资源名）填入参数值：ESImageView 显示图片地址，其他文本视图显示文字 */
	static void fill(List<View> views, DataCollection params) {
		for (View view : views) {
			String name = nameOf(view);
			// A view is skipped when its id has no resource name or when no item matches its name.
			// Skipped views keep their current content.
			Data data = name == null ? null : params.get(name);
			if (data == null) {
				continue;
			}
			// ESImageView is an ImageView, not a TextView, so it has its own branch. Other view
			// types with a matching name are left untouched.
			if (view instanceof ESImageView) {
				((ESImageView) view).setImageURI(data.getStringValue());
			} else if (view instanceof TextView) {
				((TextView) view).setText(data.getStringValue());
			}
		}
	}

	/** 视图的名称：id 的资源名；没有 id 或 id 由代码生成时为 null */
	private static String nameOf(View view) {
		int id = view.getId();
		// Resource ids carry the package in the top byte, so 0x7F0A0001 >>> 24 is 0x7F and gets a
		// name. Ids from View.generateViewId or setId(3) shift to 0 and have no resource entry to
		// look up.
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		return view.getResources().getResourceEntryName(id);
	}

	private static boolean inGroup(View view, String group) {
		// A view whose tag is not a String belongs to no group.
		if (!(view.getTag() instanceof String)) {
			return false;
		}
		for (String name : ((String) view.getTag()).split(",")) {
			if (name.trim().equals(group)) {
				return true;
			}
		}
		return false;
	}
}
