/*
 * Withdrawal form: it loads the card details and the available amount, lets the user type an
 * amount or copy the full amount with btn_total, and submits it with es申请提现. btn_tixian stays
 * disabled until tixian_money and card_info both hold text, rechecked after every edit of
 * tixian_money. The card and amount lookups run in onCreate and again in onResume, so they refresh
 * after returning from BankCardManageActivity and run twice on first launch. A progress dialog
 * covers the submission, and the form closes only after success.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.utils.AsyncTaskServer;

@SuppressWarnings("ALL")
@SetContentView(R.layout.activity_tixian)
public class TiXianActivity extends Activity implements TextWatcher, View.OnClickListener {
    public static final String TAG = TiXianActivity.class.getName();
    @BindView(R.id.total_money)
    private ESTextView total_money;
    @BindView(R.id.tixian_money)
    private ESTextView tixian_money;
    @BindView(R.id.card_info)
    private ESTextView card_info;
    @BindView(R.id.btn_bankcard)
    private ImageView btn_bankcard;
    @BindView(R.id.btn_total)
    private LinearLayout btn_total;
    @BindView(R.id.btn_tixian)
    private ESButton btn_tixian;
    @BindView(R.id.bank_card)
    private LinearLayout bank_card;
    /**
     * Last drawamttotal received, or "0.00" after a failed lookup; btn_total copies it into
     * tixian_money.
     */
    private String totalMoney;
    /**
     * bankCard, cardHolder and bankCode are filled together from the first row of the card lookup
     * and sent unchanged by tiXian.
     */
    private String bankCard;
    private String cardHolder;
    private String bankCode;
    /**
     * A new dialog is created for each submission and dismissed in either callback.
     */
    private ESProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("提现");
        // Starts disabled; only afterTextChanged enables it.
        btn_tixian.setEnabled(false);
        btn_total.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
        bank_card.setOnClickListener(this);
        // Only tixian_money is watched, so text that getBankcardInfo sets on card_info does not
        // change the button until the amount is edited again.
        this.tixian_money.addTextChangedListener(this);
        getBankcardInfo();
        getTotalMoney();
    }

    private void getBankcardInfo(){
        try {
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,null, ActionType.es银行卡信息提取) {
                @Override
                public void onSuccess(DataTable dataTable) {
                    if(dataTable!=null&&dataTable.size()>0){
                        bankCard = dataTable.getFirst().get("bankcard").getStringValue();
                        cardHolder = dataTable.getFirst().get("cardholder").getStringValue();
                        bankCode = dataTable.getFirst().get("bankcode").getStringValue();
                        // This text is what afterTextChanged checks as the card condition.
                        card_info.setText(bankCard);
                    }
                }

                @Override
                public void onFail(int code, String errMsg) {
                    // On failure the card fields keep their earlier values.
                    ToastHelper.toastShow(TiXianActivity.this,errMsg);
                }
            };
            asyncTaskServer.execute();
        }catch (Exception e){
            Log.e(TAG,"Get Account Money Error: "+e.toString());
        }
    }

    private void getTotalMoney(){
        try {
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,null, ActionType.es可提金额与已提金额查询) {
                @Override
                public void onSuccess(DataTable dataTable) {
                    if(dataTable!=null&&dataTable.size()>0){
                        totalMoney = dataTable.getFirst().get("drawamttotal").getStringValue();
                        total_money.setText(totalMoney);
                    }
                }

                @Override
                public void onFail(int code, String errMsg) {
                    // After a failure, btn_total fills in 0.00.
                    totalMoney = "0.00";
                    total_money.setText("0.00");
                    ToastHelper.toastShow(TiXianActivity.this,errMsg);
                }
            };
            asyncTaskServer.execute();
        }catch (Exception e){
            Log.e(TAG,"Get Account Money Error: "+e.toString());
        }
    }

    private void tiXian(){
        try {
            // Shown before the request starts and kept up until one of the callbacks dismisses it.
            progressDialog = new ESProgressDialog(this,"正在提现,请稍候...");
            progressDialog.show();
            DataCollection collection = new DataCollection();
            // The amount sent is the text typed in tixian_money. The card fields come from
            // getBankcardInfo and stay null if that lookup failed or returned no rows.
            collection.add(new Data("drawamt",tixian_money.getText().toString()));
            collection.add(new Data("bankcard",bankCard));
            collection.add(new Data("cardholder",cardHolder));
            collection.add(new Data("bankcode",bankCode));
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,collection, ActionType.es申请提现) {
                @Override
                public void onSuccess(DataTable dataTable) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastHelper.toastShow(TiXianActivity.this,"提现成功");
                    // The form closes only after success; on failure it stays open with the typed
                    // amount so the user can submit again.
                    finish();
                }

                @Override
                public void onFail(int code, String errMsg) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastHelper.toastShow(TiXianActivity.this,errMsg);
                }
            };
            asyncTaskServer.execute();
        }catch (Exception e){
            Log.e(TAG,"TiXian Error: "+e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getBankcardInfo();
        getTotalMoney();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // No amount parsing happens here: any non-empty amount, even "0", enables the button once
        // card_info has text.
        if(this.tixian_money.length()==0||this.card_info.length()==0){
            btn_tixian.setEnabled(false);
        }else{
            btn_tixian.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_tixian:
                // tiXian runs only when validator() returns true; a rejected click sends nothing.
                if (validator()) {
                    tiXian();
                }
                break;
            case R.id.bank_card:
                pushViewController(BankCardManageActivity.class.getName(),true);
                break;
            case R.id.btn_total:
                // setText fires afterTextChanged, so the button state follows the copied amount.
                tixian_money.setText(totalMoney);
                break;
        }
    }
}
