/*
 * Shows one row per record of a DataTable as a list of detail entries, reading fixed string keys
 * from each record into the views of one inflated item layout. The adapter keeps the table it is
 * given and does not change it, so new data needs a new adapter or a notify call after the table
 * is changed elsewhere. ViewHolder looks up each view once when the item layout is inflated, and
 * onBindViewHolder only writes text.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;

public class YejiDetailListAdapter extends RecyclerView.Adapter<YejiDetailListAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so binding is never requested.
     */
    private DataTable mRows;

    public YejiDetailListAdapter(DataTable dataTable) {
        mRows = dataTable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yeji_detail_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DataCollection item = mRows.get(position);
        holder.shareamt.setText(item.get("shareamt").getStringValue());
        holder.pctname.setText(item.get("pctname").getStringValue());
        // createtime must hold at least 10 characters, otherwise substring throws. The first 10
        // characters and the rest are joined with one space, so a 19-character value becomes 20
        // characters with the space placed after index 9.
        holder.createtime.setText(item.get("createtime").getStringValue().substring(0, 10) + " " + item.get("createtime").getStringValue().substring(10));
        holder.buynums.setText(item.get("buynums").getStringValue());
        holder.orderamt.setText(item.get("orderamt").getStringValue());
        holder.saleoper.setText(item.get("saleoper").getStringValue());
    }

    @Override
    public int getItemCount() {
        return mRows == null ? 0 : mRows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder  {
        private RelativeLayout rootView;
        private ImageView userFaceImg;
        private ESTextView shareamt;
        private ESTextView pctname;
        private ESTextView buynums;
        private ESTextView orderamt;
        private ESTextView createtime;
        private ESTextView saleoper;

        private ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            shareamt = itemView.findViewById(R.id.shareamt);
            pctname = itemView.findViewById(R.id.pctname);
            userFaceImg = itemView.findViewById(R.id.userface_img);
            buynums = itemView.findViewById(R.id.buynums);
            orderamt = itemView.findViewById(R.id.orderamt);
            createtime = itemView.findViewById(R.id.createtime);
            saleoper = itemView.findViewById(R.id.saleoper);
        }
    }
}
