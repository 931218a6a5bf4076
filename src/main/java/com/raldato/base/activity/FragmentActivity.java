package com.raldato.base.activity;

/**
 * 承载片段的界面基类，行为同 Activity（getSupportFragmentManager 来自支持库）
 */
public class FragmentActivity extends Activity {
}
