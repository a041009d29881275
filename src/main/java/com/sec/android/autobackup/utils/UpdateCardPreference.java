/*
 * Preference that fills an update card's title and description, both formatted with the backup
 * drive title string, when its view is bound. It attaches click listeners to the close button and
 * the store button, each constructed with this preference. setClickListener stores a callback that
 * those listeners can reach through the preference.
 */
package com.sec.android.autobackup.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sec.android.autobackup.R;

public class UpdateCardPreference extends Preference {

    final Context mContext;
    /**
     * Null until setClickListener is called.
     */
    OnClickListener mClickListener;

    public UpdateCardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onBindView(View view) {

        TextView title = (TextView) view.findViewById(R.id.update_card_title);
        title.setText(mContext.getString(R.string.update_card_title
                , mContext.getString(R.string.backup_drive_title)));

        TextView description = (TextView) view.findViewById(R.id.update_card_description);
        description.setText(mContext.getString(R.string.update_card_description,
                mContext.getString(R.string.backup_drive_title)));


        ImageButton close = (ImageButton) view.findViewById(R.id.update_card_close);
        close.setOnClickListener(new UpdateCardClickListener(this));

        Button appsStore = (Button) view.findViewById(R.id.update_card_button);
        appsStore.setOnClickListener(new AppsStoreClickListener(this));

        // The superclass binding runs after the card's own text and listeners are set.
        super.onBindView(view);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
