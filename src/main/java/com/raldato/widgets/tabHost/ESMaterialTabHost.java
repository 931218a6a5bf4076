/*
 * Tab host built in code: a white row of equal-width tabs above a frame that holds one fragment
 * per tab. addFragment appends a tab and its fragment. The first fragment is added and shown at
 * once, and each later one is added hidden straight away. Tapping a tab calls select, which shows
 * the chosen fragment, hides the rest and recolours the labels in a single transaction. The tabs,
 * fragments and added lists stay in step by index.
 */
package com.raldato.widgets.tabHost;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页：上方一行标签，下方为内容区，点击标签显示对应的 Fragment
 */
public class ESMaterialTabHost extends LinearLayout {

	private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");

	private LinearLayout tabRow;
	private FrameLayout content;
	private FragmentManager fragmentManager;
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Fragment> added = new ArrayList<Fragment>();

	public ESMaterialTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		tabRow.setBackgroundColor(Color.WHITE);
		addView(tabRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content = new FrameLayout(context);
		// FragmentTransaction.add needs the frame to have an id so it can be found as the
		// container. generateViewId supplies one that does not clash with resource ids.
		content.setId(View.generateViewId());
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * 在 Fragment 中添加标签页（子 FragmentManager）
	 */
	public void addFragment(Fragment parent, String title, Fragment fragment) {
		addTab(parent.getChildFragmentManager(), title, fragment);
	}

	/**
	 * 在 Activity 中添加标签页
	 */
	public void addFragment(FragmentActivity activity, String title, Fragment fragment) {
		addTab(activity.getSupportFragmentManager(), title, fragment);
	}

	/**
	 * 修改标签标题
	 */
	public void setTitleText(int index, String title) {
		// An index outside 0 to the tab count minus 1 throws IndexOutOfBoundsException.
		tabs.get(index).setText(title);
	}

	private void addTab(FragmentManager manager, String title, Fragment fragment) {
		// Each call replaces the stored manager, and select uses the latest one, so all tabs of
		// one host must come from the same FragmentManager.
		fragmentManager = manager;
		// The index is taken before the lists grow and is captured by the click listener, so the
		// third tab gets 2.
		final int index = tabs.size();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 12 dp truncated to pixels: density 2.75 gives 33 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tab.setPadding(0, padding, 0, padding);
		tab.setTextColor(NORMAL_COLOR);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(index);
			}
		});
		// Width 0 with weight 1 splits the row equally among the tabs.
		tabRow.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tabs.add(tab);
		fragments.add(fragment);
		if (index == 0) {
			select(0);
		} else {
			// 每个标签页的 Fragment 立即创建（先隐藏）：界面会刷新尚未点开的标签页
			fragmentManager.beginTransaction().add(content.getId(), fragment).hide(fragment).commitAllowingStateLoss();
			added.add(fragment);
		}
	}

	private void select(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				tabs.get(i).setTextColor(SELECTED_COLOR);
				// Only the first tab reaches the add branch, because every later tab enters added
				// as soon as addTab runs.
				if (added.contains(fragment)) {
					transaction.show(fragment);
				} else {
					transaction.add(content.getId(), fragment);
					added.add(fragment);
				}
			} else {
				tabs.get(i).setTextColor(NORMAL_COLOR);
				if (added.contains(fragment)) {
					transaction.hide(fragment);
				}
			}
		}
		// commitAllowingStateLoss commits even after the host's state has been saved, in which
		// case the change may be lost on restore.
		transaction.commitAllowingStateLoss();
	}
}
