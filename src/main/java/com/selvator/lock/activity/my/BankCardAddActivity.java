/*
 * Form for adding a bank card, or replacing an existing one. The submit button is enabled only
 * while both the holder and card-number boxes have text. On click, the number is looked up through
 * GetBankCardInfo. The collection returned by that lookup, with the holder, number and bank code
 * added (and bankseq when editing), becomes the request sent to the server. onResume reads the
 * parameters passed by the launching screen: a non-empty set means edit mode with that card's
 * bankseq, which onClick later reads.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.GetBankCardInfo;

@SetContentView(R.layout.activity_my_bankcard_add)
public class BankCardAddActivity extends Activity implements TextWatcher, View.OnClickListener {
    public static final String TAG = BankCardAddActivity.class.getName();
    @BindView(R.id.cardholder)
    private ESTextBox cardholder;
    @BindView(R.id.bankcard)
    private ESTextBox bankcard;
    @BindView(R.id.addcard)
    private ESButton addcard;
    private ESProgressDialog progressDialog;
    /**
     * Holds the lookup result, which is also reused as the request body: the form fields are
     * appended to it before sending.
     */
    private DataCollection bankinfo;
    private String bankSeq;
    /**
     * 1 means an existing card is being edited and bankSeq came from the caller; 0 means a new
     * card. It is set in onResume and read in onClick.
     */
    private int info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加银行卡");
        // The button stays disabled until afterTextChanged finds text in both boxes.
        addcard.setEnabled(false);
        init();
    }

    private void init() {
        // One watcher serves both boxes, so an edit in either one re-checks both lengths.
        cardholder.addTextChangedListener(this);
        bankcard.addTextChangedListener(this);
        addcard.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception here is swallowed, leaving info and bankSeq at their earlier values (0 and
        // null on the first resume).
        try {
            // BankCardManageActivity passes bankseq when a card is already loaded and an empty
            // collection otherwise, which selects the mode below.
            DataCollection dataCollection = getReceiveDataParams();
            if (dataCollection.size() > 0) {
                info = 1;
                bankSeq = dataCollection.get("bankseq").getStringValue();
            } else {
                info = 0;
            }
        }catch (Exception ex){

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edt) {
        // The edited text is ignored, and both boxes are checked each time; for example, a holder
        // "A" with an empty card number keeps the button disabled.
        if (cardholder.length() == 0 || bankcard.length() == 0) {
            addcard.setEnabled(false);
        } else {
            addcard.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addcard:
                bankinfo = GetBankCardInfo.getBankInfo(bankcard.getText().toString());
                // null when the card-info service could not be asked.
                if (bankinfo == null) {
                    ToastHelper.toastShow(BankCardAddActivity.this, "银行卡信息查询失败");
                    break;
                }
                // Only the exact text "false" rejects the number; any other value of "validated"
                // lets it through.
                boolean invalid = bankinfo.get("validated").getStringValue().equals("false");
                if (invalid) {
                    ToastHelper.toastShow(BankCardAddActivity.this, "银行卡号有误");
                    break;
                }
                // An empty lookup result submits nothing and shows no message.
                if (bankinfo.size() > 0) {
                    bankinfo.add(new Data("cardholder", cardholder.getText().toString()));
                    bankinfo.add(new Data("bankcard", bankcard.getText().toString()));
                    // The bank code is copied from the lookup's "bank" field;
                    // BankCardManageActivity later shows it as the bank name.
                    bankinfo.add(new Data("bankcode", bankinfo.get("bank").getStringValue()));
                    try {
                        // The dialog is shown before the request starts, and both callbacks
                        // dismiss it if it is still showing.
                        progressDialog = new ESProgressDialog(this, "正在添加银行卡,请稍候...");
                        progressDialog.show();
                        // bankseq is added only in edit mode, so a new card is sent without it.
                        if (info == 1) {
                            bankinfo.add(new Data("bankseq", bankSeq));
                        }
                        AsyncTaskServer asyncTaskServer = new AsyncTaskServer(BankCardAddActivity.this, bankinfo, ActionType.es用户银行卡管理) {

                            @Override
                            public void onSuccess(DataTable dtResult) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ToastHelper.toastShow(BankCardAddActivity.this, "设置银行卡成功");
                                // Closing this screen lets BankCardManageActivity reload the card
                                // in its onResume.
                                BankCardAddActivity.this.finish();
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // On failure the form stays open with the server's message, so the
                                // user can retry.
                                ToastHelper.toastShow(BankCardAddActivity.this, errorMsg);
                            }

                        };
                        asyncTaskServer.execute();
                    } catch (Exception ex) {
                        // Exceptions while building or starting the request are only logged.
                        Log.e(TAG, "Manage Bankcard Error: " + ex.toString());
                    }
                }
                break;
        }
    }
}
