/*
 * Lets the user pick a start and end month and returns them as querymonthstart and querymonthend.
 * One date popup serves both fields, and dateFieldId records which field opened it so the
 * selection callback knows which to update. Each field keeps a display text such as 2016年03月 and a
 * yyyyMM string used for the request and the order check.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESMessageBox;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.listener.OnActionPopupClickListener;
import com.selvator.lock.widget.actionpopup.ActionDatePopup;

/**
 * @功能描述 分类查询
 */

@SetContentView(R.layout.fragment_yeji_fenlei_query)
public class YeJiFenLeiQueryActivity extends Activity implements View.OnClickListener, OnActionPopupClickListener {
    @BindView(R.id.querymonthstart)
    private ESTextView querymonthstart;                     //开始时间
    @BindView(R.id.querymonthend)
    private ESTextView querymonthend;                       //结束时间
    @BindView(R.id.btnOK)
    private ESButton btnOK;                                 //确认查询

    /**
     * Id of the field last tapped; until a tap it is 0, so a selection updates neither field and
     * only re-runs the order check.
     */
    private int dateFieldId;
    /**
     * Held as yyyyMM text, e.g. 201603; comparing as integers orders months correctly because the
     * year comes first at fixed width: 201512 < 201601.
     */
    private String startDate;
    private String endDate;
    private ActionDatePopup actionDatePopup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("查询");

        querymonthstart.setText(DateTimeHelper.getDateString(DateTimeHelper.getNow(), "yyyy年MM月"));
        querymonthend.setText(DateTimeHelper.getDateString(DateTimeHelper.getNow(), "yyyy年MM月"));
        // Both default to the current month, so OK without picking sends equal months, which pass
        // the check.
        startDate = DateTimeHelper.getDateString(DateTimeHelper.getNow(), "yyyyMM");
        endDate = DateTimeHelper.getDateString(DateTimeHelper.getNow(), "yyyyMM");

        querymonthstart.setOnClickListener(this);
        querymonthend.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        // A single popup, anchored at the end-month field, is shown for both fields.
        actionDatePopup = new ActionDatePopup(this, querymonthend);
        actionDatePopup.setOnActionPopupClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.querymonthstart:
                dateFieldId = v.getId();
                actionDatePopup.show();
                break;
            case R.id.querymonthend:
                dateFieldId = v.getId();
                actionDatePopup.show();
                break;
            case R.id.btnOK:
                // Only a start later than the end is rejected; equal months go through.
                if (Integer.parseInt(startDate) > Integer.parseInt(endDate)) {
                    new ESMessageBox(this,"日期","结束时间必须大于开始时间").show();
                } else {
                    DataCollection params = new DataCollection();
                    params.add(new Data("querymonthstart", startDate));
                    params.add(new Data("querymonthend", endDate));

                    finishWithRefresh(params);
                }
                break;
        }

    }

    @Override
    public void onClick(View v, String... values) {
        if (dateFieldId == R.id.querymonthstart) {
            // The three popup values are joined with dashes (2016, 03, 15 gives 2016-03-15) and
            // reformatted to yyyyMM, 201603.
            startDate = values[0] + "-" + values[1] + "-" + values[2];
            startDate = DateTimeHelper.getDateString(startDate, "yyyyMM");
            querymonthstart.setText(values[0] + "年" + values[1] + "月");
        }

        if (dateFieldId == R.id.querymonthend) {
            endDate = values[0] + "-" + values[1] + "-" + values[2];
            endDate = DateTimeHelper.getDateString(endDate, "yyyyMM");
            querymonthend.setText(values[0] + "年" + values[1] + "月");
        }

        // Warns right after a pick but keeps the chosen values; OK checks again before returning.
        if (Integer.parseInt(startDate) > Integer.parseInt(endDate)) {
            new ESMessageBox(this,"日期","结束时间必须大于开始时间").show();
        }

    }
}
