/*
 * Fills a RecyclerView with account records from a DataTable, one account_detail_item row per
 * DataCollection. Each row shows the type, the amount and a shortened time. Rows whose accountflag
 * is 2 also show their status and an arrow, and a tap on them opens TiXianProcessActivity with the
 * row's accountid. Other rows clear those parts, so a recycled holder carries nothing over. The
 * hosting Activity supplies both the colours and the navigation.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.my.TiXianProcessActivity;

public class AccountDetailAdapter extends RecyclerView.Adapter<AccountDetailAdapter.ViewHolder>
{
    /**
     * Hosting screen, used for resource colours and for pushViewController when a flagged row is
     * tapped.
     */
    private Activity context;
    private DataTable             mRows;
    
    public AccountDetailAdapter(Activity context, DataTable params)
    {
        this.context = context;
        this.mRows = params;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_detail_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // Rows are read by position straight from mRows. Each row is expected to hold accountflag,
        // accountid, accounttype, accountmt and accounttime entries.
        final DataCollection data = mRows.get(position);
        int accountflag = data.get("accountflag").getIntValue();
        final String accountid = data.get("accountid").getStringValue();
        holder.money_type.setText(data.get("accounttype").getStringValue());
        holder.money_total.setText(data.get("accountmt").getStringValue());
        // accounttime must have at least 18 characters. The first ten are taken as the date and
        // the next eight as the time. The date part is reformatted by DateTimeHelper with a
        // month-and-day pattern, and the two parts are joined by a space.
        String time1 = data.get("accounttime").getStringValue().substring(0,10);
        String time2 = data.get("accounttime").getStringValue().substring(10,18);
        String re = DateTimeHelper.getDateString(time1,"MM月dd日");
        holder.money_time.setText(re + " "+time2);

        if(accountflag == 2){
            holder.money_total.setTextColor(this.context.getResources().getColor(R.color.color_account_text3));
            holder.money_status.setText(data.get("accountstatus").getStringValue());
            holder.btn_status_detail.setVisibility(View.VISIBLE);

            // The listener keeps the accountid bound here and passes it to TiXianProcessActivity
            // as the only entry of a new DataCollection.
            holder.detail_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DataCollection params = new DataCollection();
                    params.add(new Data("accountid", accountid));
                    context.pushViewController(TiXianProcessActivity.class.getName(),params,true);
                }
            });
        }else{
            // Status is cleared and the arrow made INVISIBLE, which still keeps its space in the
            // layout. This and the cleared click handler stop a recycled row from showing a
            // previous row's status or opening its withdrawal.
            holder.money_status.setText("");
            holder.detail_layout.setOnClickListener(null);
            holder.money_total.setTextColor(this.context.getResources().getColor(R.color.color_process_text_red));
            holder.btn_status_detail.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public int getItemCount()
    {
        // mRows must not be null here, unlike the other list adapters, which return 0.
        return mRows.size();
    }
    
    /**
     * Caches the six views of one row, looked up once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ESTextView money_type;
        private ESTextView money_total;
        private ESTextView money_time;
        private ESTextView money_status;
        private ImageView btn_status_detail;
        private LinearLayout detail_layout;
        
        private ViewHolder(View itemView) {
            super(itemView);
            
            money_type = itemView.findViewById(R.id.money_type);
            money_total = itemView.findViewById(R.id.money_total);
            money_time = itemView.findViewById(R.id.money_time);
            money_status = itemView.findViewById(R.id.money_status);
            btn_status_detail = itemView.findViewById(R.id.btn_status_detail);
            detail_layout = itemView.findViewById(R.id.detail_layout);
            
        }
    }
}
