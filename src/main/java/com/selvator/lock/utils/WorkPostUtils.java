/*
 * Static helpers that each start one asynchronous server request through AsyncTaskServer or
 * AsyncTaskUpload and show the outcome on screen. Most of the query methods write the first cell
 * of the first result row into a given TextView. On failure they write "0.00", while an empty
 * result leaves the text unchanged. setupJPush registers the push alias and tags, getKeyWord
 * requests a verification code from the activity's collected values, and submitOrder uploads one
 * file with the order parameters and closes the activity on success.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESProgressDialog;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.network.NetworkManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class WorkPostUtils {

    /**
     * 极光推送注册
     */
    public static void setupJPush(Context context, int sequence, String alias) {
        // Unlike the push setup in Register, this also sets tags: the fixed app tag and the alias
        // itself. Both calls use the same sequence number. Any JPush exception is logged and not
        // rethrown.
        try {
            JPushInterface.setAlias(context, sequence, alias);
            Set<String> tags = new HashSet<>();
            tags.add("com.selvator.lock");
            tags.add(alias);
            JPushInterface.setTags(context, sequence, tags);
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
        } catch (Exception e) {
            Log.e("极光注册", e.getMessage());
        }
    }

    public static void getKeyWord(final Activity activity) {
        // Without a network connection a toast appears and no request is sent.
        if (!NetworkManager.isNetworkConnected(activity)) {
            ToastHelper.toastShow(activity, activity.getResources().getString(R.string.network_error));
            return;
        }
        try {
            // The request parameters come from activity.collect called with the argument
            // "ForKeyWord".
            DataCollection params = activity.collect("ForKeyWord");
            new AsyncTaskServer(activity, params, ActionType.es获取验证码) {
                // Success does nothing here; only a failure is reported, using the server's
                // message.
                @Override
                public void onSuccess(DataTable result) throws Exception {
                }

                @Override
                public void onFail(int errcode, String errmsg) throws Exception {
                    ToastHelper.toastShow(activity, errmsg);
                }
            }.execute();
        } catch (Exception e) {
            Log.e("验证码", "login Error: " + e.toString());
        }
    }

    /**
     * 查询奖金总额
     */
    public static void getRewardamt(Context context, final TextView aboutMoney, DataCollection params) {
        try {
            // Shows only the first cell of the first row. onFail writes "0.00", so the field reads
            // zero instead of keeping its previous text.
            new AsyncTaskServer(context, params, ActionType.es奖金总额查询) {
                @Override
                public void onSuccess(DataTable result) throws Exception {
                    if (result != null && result.size() > 0) {
                        aboutMoney.setText(result.getFirst().get(0).getStringValue());
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    aboutMoney.setText("0.00");
                }
            }.execute();
        } catch (Exception e) {
            // Only an exception thrown while starting the request reaches this catch; errors in
            // the reply arrive through onFail.
            Log.e("查询奖金总额失败", "login Error: " + e.toString());
        }
    }

    /**
     * 查询管理费总额
     */
    public static void queryYeJiSum(Context context, final TextView textView, DataCollection params) {
        try {
            // Works like getRewardamt, except that an exception while starting the request is
            // swallowed without a log entry.
            new AsyncTaskServer(context, params, ActionType.es管理费总额查询) {
                @Override
                public void onSuccess(DataTable result) {
                    if (result != null && result.size() > 0) {
                        textView.setText(result.getFirst().get(0).getStringValue());
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    textView.setText("0.00");
                }
            }.execute();
        } catch (Exception e) {

        }
    }

    /**
     * 查询级别管理费总额列表
     */
    public static void queryJiBieYeJiSum(Context context, final TextView textView) {
        try {
            // Sends no parameters (null). The list reply is reduced to the first cell of its first
            // row.
            new AsyncTaskServer(context, null, ActionType.es级别管理费总额列表查询) {
                @Override
                public void onSuccess(DataTable result) {
                    if (result != null && result.size() > 0) {
                        textView.setText(result.getFirst().get(0).getStringValue());
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    textView.setText("0.00");
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    /**
     * 查询奖金总额
     */
    public static void queryJiangJinSum(Context context, final TextView textView, DataCollection params) {
        try {
            // Uses the same action as getRewardamt and displays the result the same way, but does
            // not log exceptions thrown at start.
            new AsyncTaskServer(context, params, ActionType.es奖金总额查询) {
                @Override
                public void onSuccess(DataTable result) {
                    if (result != null && result.size() > 0) {
                        textView.setText(result.getFirst().get(0).getStringValue());
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    textView.setText("0.00");
                }
            }.execute();
        } catch (Exception e) {
        }

    }

    /**
     * 提交订单
     */
    public static void submitOrder(final Activity activity, final String fileName, DataCollection params) {
        // The dialog is shown before the upload so that both callbacks and the catch can close it.
        // The isShowing checks keep a dialog that is already closed from being closed again.
        final ESProgressDialog progressDialog = new ESProgressDialog(activity, "正在提交订单,请稍候...");
        progressDialog.show();
        try {
            // Exactly one file is uploaded, the one at fileName; the path is not checked for
            // existence here.
            File[] files = new File[1];
            files[0] = new File(fileName);
            new AsyncTaskUpload(activity, files, params, ActionType.es下订单) {

                @Override
                public void onSuccess(DataTable result) throws Exception {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.toastShow(activity, "已成功下单");
                    // On success the activity closes through finishWithParent(true). On failure it
                    // stays open and shows the server's message.
                    activity.finishWithParent(true);
                }

                @Override
                public void onFail(int errcode, String errmsg) throws Exception {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.toastShow(activity, "下单失败：" + errmsg);
                }
            }.execute();
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastHelper.toastShow(activity, "下单失败");
        }
    }

    /**
     * 获取销售总额
     */
    public static void querySaleMoney(Context context, final TextView textView, DataCollection params) {

        try {
            // Same first-cell display and "0.00" fallback as the queries above.
            new AsyncTaskServer(context, params, ActionType.es销售总额查询接口) {
                @Override
                public void onSuccess(DataTable result) {
                    if (result != null && result.size() > 0) {
                        textView.setText(result.getFirst().get(0).getStringValue());
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    textView.setText("0.00");
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Sends querylevel as the only parameter. Unlike the overload above, it takes no TextView and
     * displays nothing.
     */
    public static void querySaleMoney(Context context, int querylevel, int type) {

        try {
            DataCollection params = new DataCollection();
            params.add(new Data("querylevel", querylevel));
            new AsyncTaskServer(context, params, ActionType.es销售总额查询接口) {
                @Override
                public void onSuccess(DataTable result) {
                    if (result != null) {
                        result.size();
                    }
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                }
            }.execute();
        } catch (Exception e) {
        }
    }

}
