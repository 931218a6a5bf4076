/*
 * Shows an ESSelector as a dialog pinned to the bottom of the screen, at full width and 70 percent
 * of the screen height. Only the three-argument constructor creates the selector, so
 * setOnSelectedListener needs a dialog built that way. Level 0 is filled from the DataTable passed
 * in. Every deeper level is the table the selector has already queried and passes back as
 * lastResult.
 */
package com.selvator.lock.widget.tabSelector;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;

public class BottomDialog extends Dialog {
    private TextView view;
    private ESSelector selector;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BottomDialog(Context context, int deep, DataTable mDataTable) {
        super(context, R.style.bottom_dialog);
        init(context, deep, mDataTable);
    }

    private void init(Context context, int deep, DataTable mDataTable) {
        selector = new ESSelector(context, deep);
        initSelector(context, mDataTable);
        // Takes the selector's static view, which each newly built ESSelector replaces, so it must
        // be read right after this dialog's selector is constructed.
        setContentView(ESSelector.getView());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: on a display 2000 pixels tall the dialog is 1400 pixels high.
        lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    private void initSelector(Context context, final DataTable mDataTable) {
        selector.setDataProvider(new DataProvider() {
            @Override
            public void provideData(int lastSelectedIndex, String lastSelectedId, DataTable lastResult, DataReceiver receiver) {
                // Index 0 is the first request, made by setDataProvider, and is answered with the
                // given table; later requests already carry the children table from onItemClick
                // and send it straight back.
                if (lastSelectedIndex == 0) {
                    receiver.send(mDataTable);
                } else {
                    receiver.send(lastResult);
                }
            }
        });
    }

    public void setOnSelectedListener(SelectedListener listener) {
        selector.setListener(listener);
    }
}
