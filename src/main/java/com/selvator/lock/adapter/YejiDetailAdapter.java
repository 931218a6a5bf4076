/*
 * Shows performance detail rows, one yeji_detail_item per DataTable entry, with the sale operator,
 * share amount and creation time. Rows are display only.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;

public class YejiDetailAdapter extends RecyclerView.Adapter<YejiDetailAdapter.ViewHolder>
{
    /**
     * May be null; getItemCount then reports an empty list.
     */
    private DataTable             mRows;
    
    public YejiDetailAdapter(DataTable params)
    {
        this.mRows = params;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yeji_detail_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        DataCollection data = mRows.get(position);
        holder.rankopername.setText(data.get("saleoper").getStringValue());
        holder.sharetotal.setText(data.get("shareamt").getStringValue());
        // createtime must have at least 18 characters. Characters 0 to 9 form the date part and 10
        // to 17 the time part, joined by a space. There is no try block here, so a shorter value
        // throws out of onBindViewHolder.
        String time1 = data.get("createtime").getStringValue().substring(0,10);
        String time2 = data.get("createtime").getStringValue().substring(10,18);
        holder.usermoney_time.setText(time1 + " "+time2);

    }
    
    @Override
    public int getItemCount()
    {
        return mRows == null ? 0 : mRows.size();
    }
    
    /**
     * Caches the row's views when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private ESTextView rankopername;
        private ESTextView sharetotal;
        private ESTextView usermoney_time;

        private ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            rankopername = itemView.findViewById(R.id.rankopername);
            sharetotal = itemView.findViewById(R.id.sharetotal);
            usermoney_time = itemView.findViewById(R.id.usermoney_time);
        }
    }
}
