/*
 * Lists lock products on a home Fragment, one home_locks_item row per DataTable entry with model,
 * colour and picture. Each row offers three taps. The order button checks login state through
 * Users and opens either the order form or a login screen. The picture and the more-info button
 * both open NewLockActivity. For those two taps, the detail link that the constructor's urls call
 * built for the row's position is merged with the row's data before navigating.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.home.NewLockActivity;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.orders.OrderFillActivity;
import com.selvator.lock.itemData.Users;

public class LocksAdapter extends RecyclerView.Adapter<LocksAdapter.LockHolder>
{

    private Fragment           context;
    private DataTable             mLocks;

    /**
     * Detail links built once by urls and indexed by row position; only positions 0 to 4 have an
     * entry.
     */
    private DataTable params;

    public LocksAdapter(DataTable params, Fragment context)
    {
        this.context = context;
        this.mLocks = params;
        urls();
    }

    @Override
    public LockHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_locks_item, parent, false);
        return new LockHolder(view);
    }

    @Override
    public void onBindViewHolder(LockHolder holder, final int position)
    {
        final DataCollection data = mLocks.get(position);
        holder.lockNameTxt.setText(data.get("pctmodel").getStringValue());
        holder.lockColorTxt.setText(data.get("pctcolour").getStringValue());
        // The picture is loaded by the ESImageView from the row's pictureurl string.
        holder.lockImageView.setImageURI(data.get("pictureurl").getStringValue());
        holder.btnCreateorder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // When logged in, the row itself goes to OrderFillActivity. Otherwise
                // Users.getLoged picks the screen: false leads to LoginUsePhoneActivity and true
                // to LoginActivity, neither with any parameters.
                DataCollection orderparams = mLocks.get(position);
                if (Users.getLoginState(context.getContext()))
                {
                    context.pushViewController(OrderFillActivity.class.getName(), orderparams, true);
                }
                else
                {
                    if (!Users.getLoged(context.getContext()))
                    {
                        context.pushViewController(LoginUsePhoneActivity.class.getName(), null, false);
                    }
                    else
                    {
                        context.pushViewController(LoginActivity.class.getName(), null, false);
                    }
                }

            }
        });

        holder.lockImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The link collection for this position receives all of the row's entries.
                // NewLockActivity then gets the row fields plus one link keyed "15" followed by
                // the position.
                DataCollection params = LocksAdapter.this.params.get(position);
                params.addAll(mLocks.get(position));
                context.pushViewController(NewLockActivity.class.getName(), params, false);

            }
        });

        // Same navigation as a tap on the picture.
        holder.btn_getmoreinfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                DataCollection params = LocksAdapter.this.params.get(position);
                params.addAll(mLocks.get(position));
                context.pushViewController(NewLockActivity.class.getName(), params, false);

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mLocks == null ? 0 : mLocks.size();
    }

    // One detail page link per position, keyed "15" + index
    private void urls(){
        // The base address is read from the lock.web.url system property, with a built-in default.
        // For i = 2 the entry has key "152" and its URL ends in 152.html.
        params = new DataTable();
        for (int i = 0; i < 5; i++){
            String url = System.getProperty("lock.web.url", "http://203.0.113.10:8002") + "/html/news/20180730/15" + i +".html";
            DataCollection link = new DataCollection();
            link.add(new Data("15"+i, url));
            params.add(link);
        }
    }

    /**
     * Holds the row's views. Only the name, colour, picture and the two buttons are looked up.
     */
    static class LockHolder extends RecyclerView.ViewHolder
    {

        private ESTextView  pctId;
        private ESTextView  pctPrice;
        private ESTextView lockNameTxt;
        private ESTextView  lockColorTxt;
        private ESImageView lockImageView;
        private ESButton btnCreateorder;
        private ESButton btn_getmoreinfo;

        private LockHolder(View itemView)
        {
            super(itemView);
            lockNameTxt = itemView.findViewById(R.id.lock_name);
            lockColorTxt = itemView.findViewById(R.id.lock_color);
            lockImageView = itemView.findViewById(R.id.lock_img);

            btnCreateorder = itemView.findViewById(R.id.btn_createorder);

            btn_getmoreinfo = itemView.findViewById(R.id.btn_getmoreinfo);

        }
    }
}
