/*
 * Shows a list of messages, one message_list_item row per DataTable entry, with type, content and
 * send time. The send time is reshaped into its first ten and next eight characters joined by a
 * space. Rows are display only.
 */
package com.selvator.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.base.activity.Activity;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder>
{



    private int                selectedIndex;
    private Activity context;

    private DataTable             mRows;
    public MessageAdapter(Activity context, DataTable mRows)
    {
        this.context = context;
        this.mRows = mRows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // A missing field or a sendtime shorter than 18 characters is caught here and only logged.
        // Fields not yet set keep their previous text; a short sendtime stays shown as it came.
        try{
            DataCollection data = this.mRows.get(position);
            holder.msgtype.setText(data.get("msgtype").getStringValue());
            holder.msgcontent.setText(data.get("msgcontent").getStringValue());
            holder.sendtime.setText(data.get("sendtime").getStringValue());
            // For a value of 18 or more characters, characters 0 to 9 and 10 to 17 are kept and
            // joined by a space. Anything past index 17 is dropped.
            String time1 = data.get("sendtime").getStringValue().substring(0,10);
            String time2 = data.get("sendtime").getStringValue().substring(10,18);
            holder.sendtime.setText(time1 + " "+time2);
        }catch (Exception ex){

            // Logged under an empty tag and not rethrown, so one bad row does not stop the list
            // from binding.
            Log.e("",ex.toString());
        }

    }

    @Override
    public int getItemCount()
    {
        // A null table counts as an empty list.
        return mRows == null ? 0 : mRows.size();
    }

    /**
     * Looks up the three text views once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private ESTextView msgtype;
        private ESTextView msgcontent;
        private ESTextView sendtime;

        private ViewHolder(View itemView)
        {
            super(itemView);
            msgtype = itemView.findViewById(R.id.msgtype);
            msgcontent = itemView.findViewById(R.id.msgcontent);
            sendtime = itemView.findViewById(R.id.sendtime);

        }
    }
}
