/*
 * Shows a bonus list, one yeji_jiangjin_item row per DataTable entry, with each row's rewardamt
 * and yearmonth values set as plain text. Nothing is clickable and no formatting is applied.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;

public class BonusDetailAdapter extends RecyclerView.Adapter<BonusDetailAdapter.ViewHolder>
{
    /**
     * Must be non-null, because getItemCount calls size on it without a check.
     */
    private DataTable             mRows;
    
    public BonusDetailAdapter(DataTable params)
    {
        this.mRows = params;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yeji_jiangjin_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        DataCollection data = mRows.get(position);
        // The field named shareamt holds the view with id rewardamt, so it carries the rewardamt
        // value.
        holder.shareamt.setText(data.get("rewardamt").getStringValue());
        holder.yearmonth.setText(data.get("yearmonth").getStringValue());

    }
    
    @Override
    public int getItemCount()
    {
        return mRows.size();
    }
    
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ESTextView shareamt;
        private ESTextView yearmonth;

        private ViewHolder(View itemView) {
            super(itemView);
            
            shareamt = itemView.findViewById(R.id.rewardamt);
            yearmonth = itemView.findViewById(R.id.yearmonth);

        }
    }
}
