/*
 * Lists summary rows of a DataTable, each with three text fields and a button that opens the
 * detail screen. On tap, the tapped record is passed as parameters to YejiDetailActivity through
 * the hosting Fragment's pushViewController, so the detail screen receives every key that row
 * carries. The Fragment given to the constructor must stay valid for as long as rows can be
 * tapped.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.yeji.YejiDetailActivity;

public class YejiHomeAdapter extends RecyclerView.Adapter<YejiHomeAdapter.ViewHolder>  {

    private DataTable mRows;
    private int selectedIndex;
    private Fragment context;

    public YejiHomeAdapter(Fragment context, DataTable dataTable) {
        this.context = context;
        mRows = dataTable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yeji_money_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The record index equals the adapter position, so rows appear in the table's order.
        final DataCollection item = mRows.get(position);
        holder.levelcode.setText(item.get("levelcode").getStringValue());
        holder.saletotal.setText(item.get("saletotal").getStringValue());
        holder.sharetotal.setText(item.get("sharetotal").getStringValue());
        // The listener is replaced on every bind, so a reused holder always opens the record for
        // the position of its latest bind.
        holder.btnGetmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                DataCollection params = mRows.get(position);
                context.pushViewController(YejiDetailActivity.class.getName(), params, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null table counts as empty, which keeps onBindViewHolder from reading it.
        return mRows == null ? 0 : mRows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder  {

        private ESTextView levelcode;
        private ESTextView saletotal;
        private ESTextView sharetotal;
        private LinearLayout btnGetmore;

        private ViewHolder(View itemView) {
            super(itemView);
            levelcode = itemView.findViewById(R.id.levelcode);
            saletotal = itemView.findViewById(R.id.saletotal);
            sharetotal = itemView.findViewById(R.id.sharetotal);
            btnGetmore = itemView.findViewById(R.id.btn_getmore);
        }

    }
}
