/*
 * Drives a fixed number of levels that share one list view. Each level has its own DataTable,
 * adapter, tab and remembered pick, kept in parallel structures indexed by level. setDataProvider
 * first asks the provider for level 0. Each pick then records its position, clears the later
 * levels and queries the pick's children from the database. The children either go back through
 * the provider as the next level or end the chain through the listener. mTabIndex ties these steps
 * together: the list shows level mTabIndex - 1, and a provider answer fills level mTabIndex.
 */
package com.selvator.lock.widget.tabSelector;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.application.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Cascading selector with one tab per level. Picking an item queries its children. It either opens
 * the next level or reports the whole chain when there are none or the item is on the last level.
 */
public class ESSelector implements AdapterView.OnItemClickListener {
    public static final int INDEX_INVALID = -1;

    /**
     * Static, so it holds the view of the most recently constructed selector, and getView returns
     * that one for every instance.
     */
    private static View mView;
    private final Context mContext;
    private DataProvider mDataProvider;
    /**
     * One table per level; the adapters hold these same instances, so levels are refilled in place
     * with clear and addAll and never replaced.
     */
    private List<DataTable> mAllDatas = new ArrayList<>();
    private TextView[] mTabs;
    private LinearLayout mTabLayout;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private SelectorAdapter[] mAdapters;
    private View mIndicator;
    private int mDeep;
    /**
     * One past the level shown in the list; it is 0 before the first data arrives and is capped at
     * mDeep.
     */
    private int mTabIndex = 0;
    private SelectedListener mListener;
    /**
     * Picked position per level, or INDEX_INVALID once cleared; the array starts as all zeros
     * until a pick resets the levels after it.
     */
    private int[] mSelectedIndex;
    /**
     * Reused and cleared on every callback, so a reference obtained from getResult or the listener
     * changes with the next completed selection.
     */
    private ArrayList<DataCollection> result;

    public ESSelector(Context context, int deep) {
        mContext = context;
        mAllDatas = new ArrayList<>(deep);
        mSelectedIndex = new int[deep];
        mDeep = deep;
        for (int i = 0; i < deep; i++) {
            mAllDatas.add(new DataTable());
        }
        // Adapters must exist before the views are built, because tab clicks install them on the
        // list.
        initAdapters();
        initViews();
    }

    private void initAdapters() {
        mAdapters = new SelectorAdapter[mAllDatas.size()];
        for (int i = 0; i < mDeep; i++) {
            mAdapters[i] = new SelectorAdapter(mAllDatas.get(i));
        }
    }

    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_tabselector_data_selector, null);
        mProgressBar = mView.findViewById(R.id.progressBar);
        mListView = mView.findViewById(R.id.listView);

        mIndicator = mView.findViewById(R.id.indicator);
        mTabLayout = mView.findViewById(R.id.layout_tab);
        mTabs = new TextView[mAllDatas.size()];
        for (int i = 0; i < mAllDatas.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_tabselector_simple_text_view, mTabLayout, false);
            mTabLayout.addView(tab);

            final int finalI = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a tab makes its level the current one, so the next item click
                    // overwrites the pick on that level and resets every level after it.
                    mTabIndex = finalI + 1;
                    mListView.setAdapter(mAdapters[finalI]);
                    if (mSelectedIndex[finalI] != INDEX_INVALID) {
                        mListView.setSelection(mSelectedIndex[finalI]);
                    }
                    updateTabsVisibility(mTabIndex - 1);
                    updateIndicator(mTabIndex - 1);
                }
            });
            mTabs[i] = tab;
        }
        mListView.setOnItemClickListener(this);
        updateIndicator(mTabIndex);
    }

    public static View getView() {
        return mView;
    }

    private void updateIndicator(final int tabIndex) {
        // Posted so the animation is built after layout, once the tabs have a position and a
        // measured width to move toward.
        mView.post(new Runnable() {
            @Override
            public void run() {
                buildIndicatorAnimatorTowards(mTabs[tabIndex]).start();
            }
        });
    }

    private AnimatorSet buildIndicatorAnimatorTowards(TextView tab) {
        // Both animations start from the indicator's current X and layout width and end at the
        // tab's X and measured width, played together under one interpolator.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(mIndicator, "X", mIndicator.getX(), tab.getX());
        final ViewGroup.LayoutParams params = mIndicator.getLayoutParams();
        ValueAnimator growWidth = ValueAnimator.ofInt(params.width, tab.getMeasuredWidth());
        growWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (Integer) valueAnimator.getAnimatedValue();
                mIndicator.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(moveX, growWidth);
        return animatorSet;
    }

    private void updateTabsVisibility(int selectedTabIndex) {
        for (int i = 0; i < mTabs.length; i++) {
            TextView tab = mTabs[i];
            // A level with no rows has its tab hidden; only the tab at selectedTabIndex is
            // disabled, and all others are enabled.
            int visibility = mAllDatas.get(i).size() == 0 ? View.GONE : View.VISIBLE;
            tab.setVisibility(visibility);
            tab.setEnabled(selectedTabIndex != i);
        }
    }

    public void setDataProvider(DataProvider mDataProvider) {
        this.mDataProvider = mDataProvider;
        // Starts level 0: with mTabIndex still 0, the provider is asked for index 0 with an empty
        // id and an empty table.
        getNextData("", new DataTable());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 保存该选择
        mSelectedIndex[mTabIndex - 1] = position;
        DataCollection lastSelectedData = mAllDatas.get(mTabIndex - 1).get(position);
        mTabs[mTabIndex - 1].setText(lastSelectedData.get("name").getStringValue().toString());//地区名

        // 重置后面的层级
        for (int i = mTabIndex; i < mAllDatas.size(); i++) {
            mTabs[i].setText("请选择");
            // Clearing the shared tables also empties their adapters, so rows left over from an
            // earlier chain are gone before the new children load.
            mAllDatas.get(i).clear();
            mAdapters[i].setSelectedIndex(INDEX_INVALID);
            mAdapters[i].notifyDataSetChanged();
            mSelectedIndex[i] = INDEX_INVALID;
        }
        // Marks the new pick after the reset loop, which touches only the later levels.
        mAdapters[mTabIndex - 1].setSelectedIndex(position);
        mAdapters[mTabIndex - 1].notifyDataSetChanged();

        String lastSelectedId = lastSelectedData.get("cityCode").getStringValue().toString();//citycode

        DataCollection collection=new DataCollection();
        collection.add(new Data("parentid",lastSelectedId));
        // Runs synchronously on the thread that delivered the click and returns the children whose
        // parentid is the picked id.
        DataTable dataTable = MainApplication.DB.executeTable("spAreaList",collection);

        // No children, or a pick on the last level, means the pick is a leaf. The chain ends here
        // even if fewer than mDeep levels are filled.
        if (dataTable==null||dataTable.size()<=0||mTabIndex==mDeep) {
            // 执行回调，返回整个选择链
            callbackInternal();
        } else {
            // 执行正常的切换效果
            updateTabsVisibility(mTabIndex - 1);
            // Moves the indicator to the tab at index mTabIndex, the level getNextData is about to
            // fill.
            updateIndicator(mTabIndex);
            // Passes the table already queried as lastResult; BottomDialog's provider sends it
            // straight back for this level.
            getNextData(lastSelectedId, dataTable);
        }
    }

    /**
     * Example with mDeep 3: the first answer fills level 0 and sets mTabIndex to 1; a pick with
     * children fills level 1 and sets it to 2; the next fills level 2, and the cap keeps it at 3,
     * so a pick there meets mTabIndex == mDeep and ends the chain.
     */
    private void getNextData(String lastSelectedId, DataTable lastResult) {
        if (mDataProvider == null) {
            return;
        }
        // Shown while waiting; updateProgressVisibility hides it once the shown list has rows.
        mProgressBar.setVisibility(View.VISIBLE);

        mDataProvider.provideData(mTabIndex, lastSelectedId, lastResult, new DataProvider.DataReceiver() {
            @Override
            public void send(DataTable data) {
                // An empty answer loads nothing, except on the last level, where the empty table
                // replaces the old rows and is shown.
                if (data.size() > 0) {
                    mAllDatas.get(mTabIndex).clear();
                    mAllDatas.get(mTabIndex).addAll(data);
                    mAdapters[mTabIndex].notifyDataSetChanged();
                    mListView.setAdapter(mAdapters[mTabIndex]);
                } else {
                    if (mTabIndex + 1 == mDeep) {
                        mAllDatas.get(mTabIndex).clear();
                        mAllDatas.get(mTabIndex).addAll(data);
                        mAdapters[mTabIndex].notifyDataSetChanged();
                        mListView.setAdapter(mAdapters[mTabIndex]);
                    }
                }
                updateTabsVisibility(mTabIndex);
                updateProgressVisibility();
                updateIndicator(mTabIndex);
                // Advances to the next level but never past mDeep.
                mTabIndex = mTabIndex + 1 >= mDeep ? mDeep : mTabIndex + 1;
            }
        });
    }


    private void callbackInternal() {
        if (mListener != null) {
            // Reports only the levels opened so far, top first. Example: with mDeep 3 and a leaf
            // picked on level 1, mTabIndex is 2 and the list holds two entries.
            int count = mTabIndex;
            if (result == null) {
                result = new ArrayList<>(mAllDatas.size());
            }
            result.clear();
            for (int i = 0; i < count; i++) {
                DataCollection data = null;
                // A level without a pick contributes null, so each entry stays at its level's
                // position.
                if (mAllDatas.get(i) != null && mSelectedIndex[i] != INDEX_INVALID) {
                    data = mAllDatas.get(i).get(mSelectedIndex[i]);
                }
                result.add(data);
            }
            mListener.onSelected(result);
        }
    }

    public ArrayList<DataCollection> getResult() {
        return result;
    }

    private void updateProgressVisibility() {
        // The progress bar stays visible while the shown list has no rows, or no adapter yet.
        int count = mListView.getAdapter() == null ? 0 : mListView.getAdapter().getCount();
        mProgressBar.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    public void setListener(SelectedListener mListener) {
        this.mListener = mListener;
    }

    public SelectedListener getListener() {
        return mListener;
    }
}
