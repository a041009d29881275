package com.sec.android.autobackup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.android.autobackup.R;

import java.util.ArrayList;

/**
 * Single-choice list of restore folders: each row shows a radio, the "[device] folder" label and
 * its last backup time. Row 0 is this device's folder and cannot be chosen when mRadioFlag is 1
 * (no folder for this device).
 */
public class RestoreRadioAdapter extends BaseAdapter {

    /**
     * The checked row, shared with the restore folder dialog.
     */
    public static int mSelectedVariation;

    int mRadioFlag;
    private final Context mContext;
    private ArrayList<String> mList = new ArrayList<String>();
    private ArrayList<String> mTimeList = new ArrayList<String>();

    public RestoreRadioAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<String> list) {
        mList = list;
    }

    public void setTimeList(ArrayList<String> timeList) {
        mTimeList = timeList;
    }

    public void setRadioFlag(int radioFlag) {
        mRadioFlag = radioFlag;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.restore_radio_list_item, parent, false);
        }
        RadioButton radio = (RadioButton) v.findViewById(R.id.restore_radio);
        TextView folderName = (TextView) v.findViewById(R.id.restore_folder_name);
        TextView folderTime = (TextView) v.findViewById(R.id.restore_folder_time);

        folderName.setText(mList.get(position));
        folderTime.setText(mTimeList.get(position));
        radio.setChecked(position == mSelectedVariation);
        radio.setEnabled(!(position == 0 && mRadioFlag == 1));

        // Row and radio share one listener, set on each bind so it carries the current position.
        View.OnClickListener radioClickListener = new RestoreRadioClickListener(this, position);
        v.setOnClickListener(radioClickListener);
        radio.setOnClickListener(radioClickListener);
        return v;
    }
}
