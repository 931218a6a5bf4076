/*
 * Shows a ranking list of operators with sales and share totals, marks the top three with images
 * and the rest with their rank number, and opens the detail screen on tap. Each bind reads one
 * record of mRows, and the querytype value in queryParams decides whether the two extra name rows
 * appear. On tap the record is extended with keys derived from rankoperid plus all query settings,
 * then handed to YejiDetailActivity through the hosting Fragment. Visibilities are reset during
 * bind because RecyclerView reuses holders for other positions.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.yeji.YejiDetailActivity;

/**
 * Ranking list in which position 0 is rank 1. queryParams carries the query settings shared by all
 * rows and forwarded on tap.
 */
public class YejiRankingAdapter extends RecyclerView.Adapter<YejiRankingAdapter.ViewHolder>  {

    private DataTable mRows;
    private Fragment context;
    /**
     * The empty default is replaced by the constructor argument, so a null argument leaves this
     * null and the first bind fails at the querytype lookup.
     */
    private DataCollection queryParams = new DataCollection();


    public YejiRankingAdapter(Fragment context, DataTable dataTable, DataCollection queryParams) {
        this.context = context;
        mRows = dataTable;
        this.queryParams = queryParams;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yeji_detail_ranking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DataCollection item = mRows.get(position);
        holder.userName.setText(item.get("rankopername").getStringValue());
        holder.userMoney.setText(item.get("saletotal").getStringValue());
        holder.sharetotal.setText(item.get("sharetotal").getStringValue());

        // With querytype 2, each of the two name rows is shown only when its name is non-blank
        // after trimming; INVISIBLE keeps its space so the row layout stays aligned. Any other
        // querytype hides a1layout with GONE, which removes its space.
        if (queryParams.get("querytype").getIntValue() == 2) {
            if(item.get("a1opername").getStringValue().trim().isEmpty()){
                holder.a1layout.setVisibility(View.INVISIBLE);
            }else{
                holder.a1layout.setVisibility(View.VISIBLE);
            }
            holder.a1opername.setText(item.get("a1opername").getStringValue());
            if(item.get("a2opername").getStringValue().trim().isEmpty()){
                holder.a2layout.setVisibility(View.INVISIBLE);
            }else{
                holder.a2layout.setVisibility(View.VISIBLE);
            }
            holder.a2opername.setText(item.get("a2opername").getStringValue());
        }else{
            holder.a1layout.setVisibility(View.GONE);
        }
        // Evaluation runs left to right, so position + 1 is added as integers first and then
        // turned into text: position 4 shows "5".
        holder.rankingNumber.setText(position + 1 + "");
        // Default state for rank 4 and above; the branches below switch to an image for the top
        // three.
        holder.rankingNumber.setVisibility(View.VISIBLE);
        holder.rankingImg.setVisibility(View.GONE);
        // Positions 0, 1 and 2 map to ranks 1 to 3, and each shows its own image in place of the
        // number.
        if (position + 1 == 1) {
            holder.rankingImg.setVisibility(View.VISIBLE);
            holder.rankingNumber.setVisibility(View.GONE);
            holder.rankingImg.setImageResource(R.mipmap.yejji_icon_1);
        } else if (position + 1 == 2) {
            holder.rankingImg.setVisibility(View.VISIBLE);
            holder.rankingNumber.setVisibility(View.GONE);
            holder.rankingImg.setImageResource(R.mipmap.yeji_icon_2);
        } else if (position + 1 == 3) {
            holder.rankingImg.setVisibility(View.VISIBLE);
            holder.rankingNumber.setVisibility(View.GONE);
            holder.rankingImg.setImageResource(R.mipmap.yeji_icon_3);
        }else{
            // Ranks 4 and up leave the image's space empty while the number set above stays
            // visible.
            holder.rankingImg.setVisibility(View.INVISIBLE);
        }
        holder.btnGetmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time using the position captured during this bind.
                DataCollection params = mRows.get(position);
                // The row's rankoperid is copied under two more keys. Then all query settings from
                // queryParams are added before the detail screen opens.
                params.add(new Data("parentoperid",params.get("rankoperid").getStringValue()));
                params.add(new Data("createoper",params.get("rankoperid").getStringValue()));
                params.addAll(queryParams);
                context.pushViewController(YejiDetailActivity.class.getName(),params,true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null table is treated as empty.
        return mRows == null ? 0 : mRows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder  {

        private ImageView userFaceImg;
        private ImageView rankingImg;
        private ESTextView userName;
        private ESTextView userMoney;
        private ESTextView rankingNumber;
        private ESTextView sharetotal;
        private ESTextView a1opername;
        private ESTextView a2opername;
        private LinearLayout btnGetmore;
        private LinearLayout alayout;
        private LinearLayout a1layout;
        private LinearLayout a2layout;

        private ViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.rankopername);
            userMoney = itemView.findViewById(R.id.saletotal);
            sharetotal = itemView.findViewById(R.id.sharetotal);
            rankingNumber = itemView.findViewById(R.id.ranking_number);
            userFaceImg = itemView.findViewById(R.id.userface_img);
            rankingImg = itemView.findViewById(R.id.ranking_img);
            btnGetmore = itemView.findViewById(R.id.btnGetmore);
            a1opername = itemView.findViewById(R.id.a1opername);
            a2opername = itemView.findViewById(R.id.a2opername);
            alayout = itemView.findViewById(R.id.aLayout);
            a1layout = itemView.findViewById(R.id.a1Layout);
            a2layout = itemView.findViewById(R.id.a2Layout);
        }
    }
}
