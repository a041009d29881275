/*
 * List adapter for backup content categories, where each row is a ListItemData with icon, name,
 * count and size text, checked state and an enabled flag. Callers set the list and the display
 * switches (hide checkbox, detail, summary, clickable rows, from settings), which getView reads
 * for every row. Rows reuse views through UserFileViewHolder. Row taps and detail taps go to two
 * shared listeners that find the row from the position stored in the view tag. At construction,
 * the host activity's class selects the SA logging screen and event IDs.
 */
package com.sec.android.autobackup.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.Utils;

import java.util.List;

public class UserFileAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    String mProcessType;
    /**
     * The screen ID stays empty and the four event slots stay null when the context is null or is
     * none of the three activities.
     */
    String saLogging_ScreenId = new String();
    String[] saLogging_EventId = new String[4];
    Context mContext = null;
    private boolean isHideDetail;
    private boolean isHideSummary;
    /**
     * Holds elements that getView casts to ListItemData. It is null until setList is called, and
     * getCount then reports 0.
     */
    private List mItems;
    boolean isHideCheckBox;
    private boolean isTabClickable;
    boolean mFromSettings;
    OnItemClickListener mOnItemClickListener = null;

    public UserFileAdapter(Context c, OnItemClickListener eventListener) {
        mContext = c;
        mOnItemClickListener = eventListener;
        getSaLoggingIds(mContext);
    }

    /**
     * Sets the SA logging screen ID and event IDs for the hosting activity.
     * Backup - 105 2008,2009,2010,2011
     * Restore - 106 3008,3009,3010,3011
     * Export - 107 4008,4009,4010,4011
     */
    public void getSaLoggingIds (Context c) {

        if (c != null) {

            // Matching is by the simple class name of the context, so IDs are set only when the
            // constructor gets the activity itself, not an application or wrapper context. Slots 0
            // and 1 get the ...10 and ...11 IDs, and slots 2 and 3 get the ...08 and ...09 IDs.
            if ((BackupActivity.class.getSimpleName()).equals(c.getClass().getSimpleName()))
            {
                saLogging_ScreenId = "105";
                saLogging_EventId[0] = "2010";
                saLogging_EventId[1] = "2011";
                saLogging_EventId[2] = "2008";
                saLogging_EventId[3] = "2009";
            } else if ((RestoreActivity.class.getSimpleName()).equals(c.getClass().getSimpleName()))
            {
                saLogging_ScreenId = "106";
                saLogging_EventId[0] = "3010";
                saLogging_EventId[1] = "3011";
                saLogging_EventId[2] = "3008";
                saLogging_EventId[3] = "3009";
            } else if ((ExportActivity.class.getSimpleName()).equals(c.getClass().getSimpleName()))
            {
                saLogging_ScreenId = "107";
                saLogging_EventId[0] = "4010";
                saLogging_EventId[1] = "4011";
                saLogging_EventId[2] = "4008";
                saLogging_EventId[3] = "4009";
            }
        }
    }

    /**
     * Finds each child view once per inflated row, so later getView calls rebind through the
     * holder without new lookups.
     */
    private UserFileViewHolder createHolder(View v) {
        UserFileViewHolder holder = new UserFileViewHolder(this, v);
        holder.itemLayout = (RelativeLayout) v.findViewById(R.id.list_item_content);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        holder.iconView = (ImageView) v.findViewById(R.id.item_icon);
        holder.nameText = (TextView) v.findViewById(R.id.item_name);
        holder.sizeText = (TextView) v.findViewById(R.id.item_detail);
        holder.arrowIcon = (ImageView) v.findViewById(R.id.item_image_icon);
        holder.detailLayout = (View) v.findViewById(R.id.item_detail_layout);
        holder.dividerLine = (View) v.findViewById(R.id.divider_line);
        return holder;
    }

    /**
     * The list reference is stored as given, and observers are not notified here.
     */
    public void setList(List items) {
        mItems = items;
    }

    public void setHideCheckBox(boolean hide) {
        isHideCheckBox = hide;
    }

    public void setTabClickable(boolean clickable) {
        isTabClickable = clickable;
    }

    public void setHideDetailButton(boolean hide) {
        isHideDetail = hide;
    }

    public void setHideDetailSummary(boolean hide) {
        isHideSummary = hide;
    }

    public void setFromSettings(boolean fromSettings) {
        mFromSettings = fromSettings;
    }

    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the one layout, so each position reports type 0.
     */
    public int getItemViewType (int position) {
        return 0;
    }

    /**
     * Fetches the row's ListItemData, inflates content_type_list_item and stores a holder in the
     * tag on first use. It then resets every field, listener and visibility on each call, because
     * a recycled view still carries the previous row's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        UserFileViewHolder holder = null;

        final ListItemData itemData = (ListItemData) mItems.get(position);
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.content_type_list_item, null, false);
            holder = createHolder(v);
            v.setTag(holder);
        } else {
            holder = (UserFileViewHolder) v.getTag();
        }

        holder.iconView.setImageDrawable(itemData.icon);
        holder.nameText.setText(itemData.itemName);
        // For example, "12 files" and "3 MB" give "12 files , 3 MB".
        holder.sizeText.setText(itemData.fileCountText + " , " + itemData.sizeText);
        // Both rows' listeners are single shared instances, so the position tag is their only way
        // to tell rows apart.
        holder.detailLayout.setTag(position);
        holder.detailLayout.setOnClickListener(mDetailArrowClickListener);

        // The detail view is enabled and opaque only when enabled is true. Otherwise it is disabled
        // and drawn at 30% alpha.
        if (itemData.enabled == true) {
            holder.detailLayout.setEnabled(true);
            holder.detailLayout.setAlpha(1.0f);
        } else {
            holder.detailLayout.setEnabled(false);
            holder.detailLayout.setAlpha(0.3f);
        }

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(mListItemClickListener);
        holder.checkBox.setChecked(itemData.checked);

        // The arrow image is chosen on each bind from the current layout direction.
        boolean isRtlMode = Utils.isRTLMode(mContext);
        if (isRtlMode) {
            holder.arrowIcon.setImageResource(R.drawable.arrow_icon_rtl);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.arrow_icon);
        }

        // Shown for every row except the last.
        if ((position + 1) < mItems.size()) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }

        if (isTabClickable == true) {
            holder.itemLayout.setClickable(true);
        } else {
            holder.itemLayout.setClickable(false);
        }

        // These switches apply to every row alike. Each branch sets both states, so a recycled row
        // never keeps an earlier setting.
        if (isHideCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        if (isHideDetail) {
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            holder.detailLayout.setVisibility(View.VISIBLE);

        }
        if (isHideSummary) {
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
        }
        // Only in settings is the row background changed: it is removed when checkboxes are
        // hidden, otherwise set to the theme's selectableItemBackground. Outside settings the
        // background stays as inflated.
        if (mFromSettings) {
            if (isHideCheckBox) {
                holder.itemLayout.setBackground(null);
            } else {
                TypedValue outValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.itemLayout.setBackgroundResource(outValue.resourceId);
            }
        }

        return v;
    }

    /**
     * Created while the adapter is constructed and shared by every row, with the row identified by
     * the position tag set in getView.
     */
    private View.OnClickListener mListItemClickListener = new UserFileCheckClickListener(this);

    private View.OnClickListener mDetailArrowClickListener = new UserFileCategoryClickListener(this);

    public void setProcessType(String processType) {
        this.mProcessType = processType;
    }
}
