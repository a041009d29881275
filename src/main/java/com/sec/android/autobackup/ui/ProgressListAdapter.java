/*
 * Adapts the fragment's list of ProgressListInfo entries to non-clickable list rows, reusing row
 * views through a ProgressViewHolder stored as the view tag. The list is held by reference, so
 * ProgressFragment changes its entries through getList and then calls notifyDataSetChanged to
 * redraw. Each row's progress bar, divider and status text follow the entry's progress state and
 * the process type.
 */
package com.sec.android.autobackup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.data.ProgressListInfo;
import com.sec.android.autobackup.data.ProgressListInfo.ProgressState;

import java.util.ArrayList;

public class ProgressListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be set through setList before the ListView asks for the count or a row.
     */
    private ArrayList mList;
    private String mProcessType;

    public ProgressListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Looks up every child view once per inflated row, so recycled rows skip findViewById.
     */
    private ProgressViewHolder createHolder(View convertView) {
        ProgressViewHolder holder = new ProgressViewHolder(this, convertView);
        holder.iconView = (ImageView) convertView.findViewById(R.id.progress_item_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.progress_item_name);
        holder.countText = (TextView) convertView.findViewById(R.id.progress_item_count);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_progress_bar);
        holder.checkView = (View) convertView.findViewById(R.id.divider_line);
        holder.statusText = (TextView) convertView.findViewById(R.id.item_finish_text);
        return holder;
    }

    public void setList(ArrayList list) {
        mList = list;
    }

    public ArrayList getList() {
        return mList;
    }

    public void setProcessType(String processType) {
        mProcessType = processType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, which matches a list that is only updated in place.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows cannot be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgressViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.progress_list_item, null, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProgressViewHolder) convertView.getTag();
        }

        final ProgressListInfo info = (ProgressListInfo)mList.get(position);

        holder.iconView.setImageDrawable(info.getItemIcon());
        holder.nameText.setText(info.getItemText());
        // Shows progressed against total, e.g. "3/10".
        holder.countText.setText(info.getItemProgressedCount() + "/" + info.getItemTotalCount());
        // Only a running item shows the bar; other states reset it to 0 and show the divider, so a
        // recycled row never keeps another item's progress.
        if (info.getProgressState() == ProgressState.PROGRESSING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(info.getProgress());
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);
        }
        if (info.getProgressState() == ProgressState.COMPLETED) {
            holder.statusText.setVisibility(View.VISIBLE);
            // Any process type other than backup or restore gets the export message.
            if (mProcessType.equals("processBackup")) {
                holder.statusText.setText(R.string.backup_completed_toast);
            } else if (mProcessType.equals("processRestore")) {
                holder.statusText.setText(R.string.restore_completed_toast);
            } else {
                holder.statusText.setText(R.string.export_completed_toast);
            }
        } else if (info.getProgressState() == ProgressState.NOT_STARTED) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.waiting_text);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
