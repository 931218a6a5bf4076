/*
 * List adapter over one level's DataTable that shows each row's name and marks the selected row
 * with a check mark and a disabled label. The table is held by reference, so its owner changes the
 * rows in place and then calls notifyDataSetChanged. setSelectedIndex alone does not redraw
 * anything.
 */
package com.selvator.lock.widget.tabSelector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;

public class SelectorAdapter extends BaseAdapter {
    private DataTable mDataTable;
    private int mSelectedIndex = ESSelector.INDEX_INVALID;

    public SelectorAdapter(DataTable dataTable) {
        mDataTable = dataTable;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mDataTable.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataTable.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectorHolder holder;
        // Reuses a recycled row and its holder, so every field is rebound on each call, including
        // hiding a check mark left over from another row.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_tabselector_item, viewGroup, false);
            holder = new SelectorHolder();
            holder.textView = view.findViewById(R.id.textView);
            holder.img_CheckMark= view.findViewById(R.id.imageViewCheckMark);
            view.setTag(holder);
        } else {
            holder = (SelectorHolder) view.getTag();
        }
        DataCollection item = (DataCollection) getItem(i);
        holder.textView.setText(item.get("name").getStringValue().toString());
        // Selection is matched by the citycode value, not by position, so every row sharing the
        // selected row's key is marked; with INDEX_INVALID no row of the table is looked up.
        String selectedKey=(mSelectedIndex>=0)? mDataTable.get(mSelectedIndex).get("citycode").getStringValue().toString():"";
        String itemKey=item.get("citycode").getStringValue().toString();
        boolean isSelected=selectedKey.equals(itemKey);
        // The matched row gets a disabled label and a visible check mark; every other row is
        // re-enabled with the mark hidden.
        holder.textView.setEnabled(!isSelected);
        holder.img_CheckMark.setVisibility(isSelected?View.VISIBLE:View.GONE);
        return view;
    }

    public class SelectorHolder {
        TextView textView;
        ImageView img_CheckMark;
    }
}
