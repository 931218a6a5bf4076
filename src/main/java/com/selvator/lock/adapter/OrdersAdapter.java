/*
 * Lists orders on a Fragment, one orders_list_item row per DataTable entry with receiver, status,
 * time, product, quantity, amount and picture. A tap on the more area opens OrderDetailActivity
 * with the row plus a pcttotal entry. When the adapter is built with isComplete false, rows whose
 * status is not the cancelled one also get a cancel button. Confirming its alert sends the row to
 * the server as an order-cancel action through AsyncTaskServer. On success the row is removed from
 * mRows and the whole list is redrawn. Binding errors and server failures are only logged.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.orders.OrderDetailActivity;
import com.selvator.lock.utils.AsyncTaskServer;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder>
{
    private int                selectedIndex;
    private Fragment context;

    /**
     * Set by the constructor. True means a list of completed orders, where no row ever shows the
     * cancel button.
     */
    private Boolean isComplete = true;
    private DataTable             mRows;
    public OrdersAdapter(Fragment context, DataTable mRows, Boolean isComplete)
    {
        this.context = context;
        this.mRows = mRows;
        this.isComplete = isComplete;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final DataCollection data = mRows.get(position);
        // A missing field or a short createtime is caught below and only logged. Fields and
        // listeners after the failing line are not set for that row. The cancel button is hidden
        // first, so a recycled holder shows it only where the checks below allow it.
        try{
            holder.btnCancel.setVisibility(View.GONE);
            String status = data.get("orderstatus").getStringValue();
            holder.recvname.setText(data.get("recvname").getStringValue());
            holder.orderstatus.setText(data.get("orderstatus").getStringValue());
            holder.createtime.setText(data.get("createtime").getStringValue());

            // createtime needs at least 18 characters. Characters 0 to 9 and 10 to 17 are joined
            // by a space, replacing the raw value set just above. The raw value stays visible if
            // this step throws.
            String time1 = data.get("createtime").getStringValue().substring(0,10);
            String time2 = data.get("createtime").getStringValue().substring(10,18);
            holder.createtime.setText(time1 + " "+time2);
            holder.pctname.setText(data.get("pctname").getStringValue());
            holder.pctcolour.setText(data.get("pctcolour").getStringValue());
            holder.buynums.setText(data.get("buynums").getStringValue());
            holder.orderamt.setText(data.get("orderamt").getStringValue());
            // The picture is loaded by the ESImageView from the row's pictureurl string.
            holder.pictureurl.setImageURI(data.get("pictureurl").getStringValue());

            holder.recvphone.setText(data.get("recvphone").getStringValue());
            holder.recvaddr.setText(data.get("recvaddr").getStringValue());

            //已完成部分不显示取消
            if(!isComplete){
                //如果订单状态不为已取消，显示取消按钮
                if(!status.equals("已取消")){
                    holder.btnCancel.setVisibility(View.VISIBLE);
                }
            }

            holder.btnGetmore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row is looked up again at click time by the captured position. pcttotal
                    // copies the order amount, so the detail screen receives it under that key.
                    DataCollection orderdetail = mRows.get(position);
                    orderdetail.add(new Data("pcttotal", data.get("orderamt").getStringValue()));

                    context.pushViewController(OrderDetailActivity.class.getName(), orderdetail, true);

                }
            });

            holder.btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row to cancel is read when the button is tapped. It becomes the request
                    // parameters once the user confirms.
                    final DataCollection params = mRows.get(position);
                    //显示alert
                    ESAlert alert = new ESAlert(context.getContext(), "订单", "确定要取消当前订单吗？", android.graphics.Color.WHITE, android.graphics.Color.BLACK, 16.0F);
                    alert.setAcceptButtonText("确定");
                    alert.setOnAcceptButtonClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The request runs asynchronously, and only after the user accepts the
                            // alert. The row data are sent with the es订单取消 action type.
                            AsyncTaskServer async = new AsyncTaskServer(context.getContext(), params, ActionType.es订单取消)
                            {
                                @Override
                                public void onSuccess(DataTable data) {
                                    //取消订单后，移除该条记录，刷新当前列表
                                    mRows.remove(position);
                                    // A full notifyDataSetChanged makes every visible row bind
                                    // again, so each listener captures its shifted position after
                                    // the removal.
                                    OrdersAdapter.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(int retcode, String retmessage) throws Exception
                                {
                                    // On failure the row stays in the list and the server message
                                    // is logged under an empty tag.
                                    Log.e("",retmessage);
                                }
                            };
                            async.execute();
                        }
                    });
                    alert.setCancelButtonText("取消");
                    // This handler does nothing itself, so declining leaves the order untouched.
                    alert.setOnCancelButtonClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    });
                    alert.show();


                }
            });

        }catch (Exception ex){
            // Caught errors are logged and not rethrown, so the rest of the list still binds.
            Log.e("查询订单失败",ex.toString());
        }
    }

    @Override
    public int getItemCount()
    {
        // A null table counts as an empty list.
        return mRows == null ? 0 : mRows.size();
    }

    /**
     * Looks up all row views once per holder. Field names follow the data keys, while the product
     * views use ids with a cp_ prefix.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private ESTextView recvname;
        private ESTextView recvphone;
        private ESTextView recvaddr;

        private ESTextView orderstatus;
        private ESTextView createtime;

        private ESTextView pctname;
        private ESTextView pctcolour;
        private ESTextView buynums;
        private ESTextView orderamt;

        private LinearLayout btnGetmore;

        private Button btnCancel;

        private ESImageView pictureurl;

        private ViewHolder(View itemView)
        {
            super(itemView);

            recvname = itemView.findViewById(R.id.recvname);
            recvphone = itemView.findViewById(R.id.recvphone);
            recvaddr = itemView.findViewById(R.id.recvaddr);

            orderstatus = itemView.findViewById(R.id.orderstatus);
            createtime = itemView.findViewById(R.id.createtime);

            pctname = itemView.findViewById(R.id.cp_name);
            pctcolour = itemView.findViewById(R.id.cp_color);
            buynums = itemView.findViewById(R.id.cp_nums);
            orderamt = itemView.findViewById(R.id.cp_money);

            pictureurl = itemView.findViewById(R.id.cp_img);

            btnGetmore = itemView.findViewById(R.id.btn_getmore);

            btnCancel = itemView.findViewById(R.id.btnCancel);

        }
    }
}
