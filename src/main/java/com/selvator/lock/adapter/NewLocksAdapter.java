/*
 * Shows new lock products on a home Fragment, one home_new_locks_item row per entry with model and
 * picture. A tap anywhere on a row's root layout opens NewLockActivity. It passes that row's
 * fields merged into the detail link that urls built for the row's position. The constructor calls
 * urls so the links exist before any binding.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.home.NewLockActivity;

public class NewLocksAdapter extends RecyclerView.Adapter<NewLocksAdapter.LockHolder>
{

    private DataTable mLocks;
    private Fragment mContext;


    /**
     * Detail links indexed by row position and built once; entries exist for positions 0 to 4
     * only.
     */
    private DataTable params;

    public NewLocksAdapter(DataTable mLocks, Fragment mContext)
    {
        super();
        this.mLocks = mLocks;
        this.mContext = mContext;
        urls();
    }

    @Override
    public LockHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_new_locks_item, parent, false);
        return new LockHolder(view);
    }

    @Override
    public void onBindViewHolder(LockHolder holder, final int position)
    {
        DataCollection data = mLocks.get(position);
        holder.lockNameTxt.setText(data.get("pctmodel").getStringValue());
        holder.lockImage.setImageURI(data.get("pictureurl").getStringValue());

        holder.rootview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row's entries are added to the link collection for this position. The next
                // screen therefore gets both the product fields and the link keyed "15" plus the
                // position.
                DataCollection params = NewLocksAdapter.this.params.get(position);
                params.addAll(mLocks.get(position));
                mContext.pushViewController(NewLockActivity.class.getName(), params, false);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null table counts as an empty list.
        return mLocks == null ? 0 : mLocks.size();
    }


    // One detail page link per position, keyed "15" + index
    private void urls(){
        // The base address is read from the lock.web.url system property, with a built-in default.
        // Position 0 gets key "150" and a page named 150.html.
        params = new DataTable();
        for (int i = 0; i < 5; i++){
            String url = System.getProperty("lock.web.url", "http://203.0.113.10:8002") + "/html/news/20180730/15" + i +".html";
            DataCollection link = new DataCollection();
            link.add(new Data("15"+i, url));
            params.add(link);
        }
    }


    static class LockHolder extends RecyclerView.ViewHolder
    {
        private ESTextView lockNameTxt;
        private ESImageView lockImage;
        private RelativeLayout rootview;
        private LockHolder(View itemView)
        {
            super(itemView);
            lockNameTxt = itemView.findViewById(R.id.new_lock_text);
            lockImage = itemView.findViewById(R.id.new_lock_image);
            rootview = itemView.findViewById(R.id.rootView);
        }
    }
}
