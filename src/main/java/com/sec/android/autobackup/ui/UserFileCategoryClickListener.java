/*
 * Opens the detail screen for a user-file category, chosen by the row's tag position: 0 opens
 * ImageDetailActivity, while 1, 2 and 3 open FileDetailActivity with user_file_type set to Videos,
 * Audio or Documents. Each branch first logs an event with the adapter's screen id and the event
 * id at that position. Every intent carries the adapter's process type and isFromSettings flag,
 * and any other position does nothing.
 */
package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.view.View;

import com.sec.android.autobackup.utils.SaLogging;

/**
 * Click listener for user file categories
 */
class UserFileCategoryClickListener implements View.OnClickListener {
    final UserFileAdapter adapter;

    UserFileCategoryClickListener(final UserFileAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold an Integer row position; a missing tag makes the unboxing
        // throw.
        int position = (Integer) v.getTag();
        if (position == 0) {
            // saLogging_EventId is indexed by position, so it needs an entry for each handled
            // category.
            SaLogging.sendSAEventLog(adapter.saLogging_ScreenId,
                    adapter.saLogging_EventId[position]);

            // Images get their own activity and no user_file_type extra.
            Intent imageFileIntent = new Intent(adapter.mContext, ImageDetailActivity.class);
            imageFileIntent.putExtra("processType", adapter.mProcessType);
            imageFileIntent.putExtra("isFromSettings", adapter.mFromSettings);
            adapter.mContext.startActivity(imageFileIntent);

        } else if (position == 1) {
            SaLogging.sendSAEventLog(adapter.saLogging_ScreenId,
                    adapter.saLogging_EventId[position]);

            Intent videoFileIntent = new Intent(adapter.mContext, FileDetailActivity.class);
            videoFileIntent.putExtra("user_file_type", "Videos");
            videoFileIntent.putExtra("processType", adapter.mProcessType);
            videoFileIntent.putExtra("isFromSettings", adapter.mFromSettings);
            adapter.mContext.startActivity(videoFileIntent);

        } else if (position == 2) {
            SaLogging.sendSAEventLog(adapter.saLogging_ScreenId,
                    adapter.saLogging_EventId[position]);

            Intent audioFileIntent = new Intent(adapter.mContext, FileDetailActivity.class);
            audioFileIntent.putExtra("user_file_type", "Audio");
            audioFileIntent.putExtra("processType", adapter.mProcessType);
            audioFileIntent.putExtra("isFromSettings", adapter.mFromSettings);
            adapter.mContext.startActivity(audioFileIntent);

        } else if (position == 3) {
            SaLogging.sendSAEventLog(adapter.saLogging_ScreenId,
                    adapter.saLogging_EventId[position]);

            Intent docFileIntent = new Intent(adapter.mContext, FileDetailActivity.class);
            docFileIntent.putExtra("user_file_type", "Documents");
            docFileIntent.putExtra("processType", adapter.mProcessType);
            docFileIntent.putExtra("isFromSettings", adapter.mFromSettings);
            adapter.mContext.startActivity(docFileIntent);
        }
    }
}
