/*
 * Shows the user's saved bank card, or a prompt to add one. onResume calls init each time, which
 * queries the server. A reply with at least one row fills the card views and sets the right button
 * to 编辑. An empty reply or a failure hides the card, shows the prompt and sets the button to 添加.
 * The right button opens BankCardAddActivity, passing bankseq when a card is loaded, so that
 * screen works in edit mode.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.utils.AsyncTaskServer;

@SetContentView(R.layout.activity_my_bankcard_manage)
public class BankCardManageActivity extends Activity {

    @BindView(R.id.cardmodle)
    private LinearLayout cardmodle;
    @BindView(R.id.banknumber)
    private ESTextView bankNumber;
    @BindView(R.id.bankname)
    private ESTextView bankName;
    @BindView(R.id.cardholder)
    private ESTextView cardHolder;
    @BindView(R.id.tishi_text)
    private TextView tishiText;
    /**
     * Values cached from the first result row; only bankseq is used again, in onRightClick.
     */
    private String bankname, cardholder, banknumber,bankseq;
    /**
     * 1 when a card was loaded, 0 otherwise; onRightClick decides from it whether to pass bankseq.
     */
    private int info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("银行卡");
        // The card block stays hidden until a load succeeds.
        cardmodle.setVisibility(View.GONE);
    }

    private void init() {
        try {
            // The request is sent with null parameters.
            new AsyncTaskServer(this, null, ActionType.es银行卡信息提取) {
                @Override
                public void onSuccess(DataTable dtResult) {
                    // Only the first row is used, even if several come back.
                    if (dtResult != null && dtResult.size()>0) {
                        info = 1;
                        bankseq = dtResult.getFirst().get("bankseq").getStringValue();
                        banknumber = dtResult.getFirst().get("bankcard").getStringValue();
                        // The stored bankcode, which BankCardAddActivity took from the lookup's
                        // "bank" field, is what is shown as the bank name.
                        bankname = dtResult.getFirst().get("bankcode").getStringValue();
                        cardholder = dtResult.getFirst().get("cardholder").getStringValue();
                        // INVISIBLE hides the prompt but keeps its layout space.
                        tishiText.setVisibility(View.INVISIBLE);
                        bankName.setText(bankname);
                        bankNumber.setText(banknumber);
                        cardHolder.setText(cardholder);
                        cardmodle.setVisibility(View.VISIBLE);
                        setRightText("编辑");
                    } else {
                        // No card: the prompt and 添加, as onFail shows them.
                        onFail(0, null);
                    }
                }
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    info = 0;
                    cardmodle.setVisibility(View.GONE);
                    tishiText.setVisibility(View.VISIBLE);
                    setRightText("添加");
                }
            }.execute();
        }catch (Exception ex){
            // An exception while starting the request only hides the card; info, the prompt and
            // the right text keep their earlier state.
            cardmodle.setVisibility(View.GONE);
        }
    }



    @Override
    public void onRightClick() {
        super.onRightClick();
        DataCollection dataCollection = new DataCollection();
        // An empty collection tells the add screen it is a new card, through its size check in
        // onResume.
        if (info == 1) {
            dataCollection.add(new Data("bankseq", bankseq));
        }
        pushViewController(BankCardAddActivity.class.getName(), dataCollection, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows the card saved on the add or edit screen as soon as it
        // closes.
        init();
    }

}
