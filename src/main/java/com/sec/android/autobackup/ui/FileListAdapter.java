/*
 * Binds FileListItem rows for the folder picker. Each row shows the name, "N files", an icon, and
 * a checkbox that mirrors the item's flag. Rows are inflated once and then recycled, with their
 * child views cached in an ItemViewHolder kept in the row tag. Checkbox taps go to an
 * ItemCheckBoxClickListener, which finds its item through the checkbox tag.
 */
package com.sec.android.autobackup.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.autobackup.R;

import java.util.ArrayList;
import java.util.List;

class FileListAdapter extends ArrayAdapter<FileListItem> {
    final FileListDisplayActivity activity;
    public ArrayList<FileListItem> items;
    private LayoutInflater inflater;

    public FileListAdapter(FileListDisplayActivity flda, Context context, List<FileListItem> featurelist) {
        super(context, R.layout.simplerow, R.id.rowTextView, featurelist);
        this.activity = flda;
        this.inflater = LayoutInflater.from(context);
        // The cast requires the caller to pass an ArrayList. The adapter and items hold the same
        // list, so getItems, getPosition and getCount all see the same entries.
        this.items = (ArrayList) featurelist;
    }

    public ArrayList<FileListItem> getItems() {
        return this.items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Log.d(this.activity.TAG, "getView: position = " + position);
        // The item is read from the activity's listAdapter, which is expected to be this adapter.
        FileListItem item = this.activity.listAdapter.getItems().get(position);
        TextView nameView;
        CheckBox checkbox;
        TextView countView;
        ImageView icon;
        // A new row looks up its children once and caches them in the holder.
        if (convertView == null) {
            row = this.inflater.inflate(R.layout.simplerow, null);
            nameView = (TextView) row.findViewById(R.id.rowTextView);
            checkbox = (CheckBox) row.findViewById(R.id.CheckBox01);
            countView = (TextView) row.findViewById(R.id.count_text);
            icon = (ImageView) row.findViewById(R.id.rowImageView);
            row.setTag(new ItemViewHolder(this.activity, nameView, checkbox, countView, icon));
            // The listener is attached only on inflation. It reads its item from the checkbox tag
            // at click time, so one listener serves every position the row is recycled to.
            checkbox.setOnClickListener(new ItemCheckBoxClickListener(this));
        } else {
            row = convertView;
            ItemViewHolder viewholder = (ItemViewHolder) convertView.getTag();
            checkbox = viewholder.getCheckBox();
            nameView = viewholder.getNameView();
            countView = viewholder.getCountView();
            icon = viewholder.getIconView();
        }
        // The tag and checked state are reset on every bind. Otherwise a recycled row would show,
        // and toggle, the item it held before.
        checkbox.setTag(item);
        checkbox.setChecked(item.isChecked());
        nameView.setText(item.getName());
        // For example, a fileCount of 12 shows "12 files".
        countView.setText(Integer.toString(item.getFileCount()) + " files");
        icon.setImageDrawable(this.activity.getDrawable(item.getIconId()));
        return row;
    }
}
