/*
 * Posts an ongoing progress notification for one process, then replaces it with a completion or
 * cancellation notice. Every notification opens an activity and carries the process type as the
 * "processType" extra. Progress updates reuse one builder and one ID, so they update a single
 * notification in place. Both end methods cancel that ID first and then post under IDs of their
 * own. Notification IDs are drawable resource ids used as plain ints.
 */
package com.sec.android.autobackup.ui.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ui.FeatureSelectionActivity;
import com.sec.android.autobackup.ui.ProgressActivity;
import com.sec.android.autobackup.utils.LogUtil;

/**
 * Notifier class for Progress View
 * Creates and Manages progress and completion notification
 */
public class ProgressNotifier {

    private static final String logTag = ProgressNotifier.class.getSimpleName();

    private Context context;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * Forwarded as the "processType" extra in every notification intent.
     */
    private String processType;

    /**
     * Constructor
     *
     * @param ctx context
     * @param type process type being notified for
     */
    public ProgressNotifier(Context ctx, String type) {
        context = ctx;
        processType = type;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context);
        // With auto-cancel off, tapping the in-progress notification does not dismiss it.
        notificationBuilder.setAutoCancel(false).setSmallIcon(R.drawable.data_backup_icon1);
    }

    /**
     * Show the progress notification
     * @param title Title to be displayed on notification
     * @param count Number of files currently process
     * @param maxFn Total files to be processed
     * @param progress Current progress
     */
    public void notifyProgressUpdate(String title, int count, int maxFn, int progress) {

        LogUtil.d(logTag, "notifyProgressUpdateNotification");

        // Click the notification should open the ProgressActivity
        Intent intent = new Intent(context, ProgressActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("processType", processType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT: intents that differ only in extras match the
        // same PendingIntent, whose extras are replaced by the current ones.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pIntent);

        notificationBuilder.setContentTitle(title).setTicker(title);
        // Shows counts such as "3/10", while the bar below uses the separate percentage.
        notificationBuilder.setContentText(count + "/" + maxFn);
        // The max is fixed at 100, so progress must already be a percentage from 0 to 100. The
        // same value appears as, for example, "45%" in the content info.
        notificationBuilder.setProgress(100, progress, false).setShowWhen(false);
        notificationBuilder.setContentInfo(progress + "%");

        // Reusing this ID on every call updates the same notification instead of stacking new
        // ones.
        notificationManager.notify(R.drawable.data_backup_icon, notificationBuilder.build());
    }

    /**
     * Show the process complete notification
     * @param title Title to be displayed on notification
     * @param text Text to be displayed on notification
     */
    public void notifyProgressComplete(String title, String text) {
        LogUtil.d(logTag, "notifyProgressCompleteNotification");
        // Removes the progress notification before the completion notice is posted.
        notificationManager.cancel(R.drawable.data_backup_icon);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh builder keeps the progress bar, ticker and earlier content intent from carrying
        // over. Later calls on this object use the new builder.
        notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.data_backup_icon1);
        Intent notifIntent = new Intent(context, FeatureSelectionActivity.class);
        notifIntent.setAction(Intent.ACTION_MAIN);
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifIntent.putExtra("processType", processType);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder).bigText(text));
        notificationBuilder.setContentTitle(title).setTicker(title).setContentText(text);
        // A max and progress of 0 remove the bar, and the content info is cleared.
        notificationBuilder.setProgress(0, 0, false).setContentInfo("");
        // Unlike the progress notification, this one is dismissed when tapped.
        notificationBuilder.setAutoCancel(true);
        // Posted under a different ID from the progress notice, so a later notifyProgressUpdate
        // posts a separate notification rather than replacing this one.
        notificationManager.notify(R.drawable.phonestorage_img_bg, notificationBuilder.build());
    }

    public void notifyProgressCancelledOnMediaUnmounted(String title, String text) {
        LogUtil.d(logTag, "notifyProgressCancelledOnMediaUnmounted");
        // As in notifyProgressComplete, the progress notification is cancelled explicitly.
        notificationManager.cancel(R.drawable.data_backup_icon);
        // Click on the notification to show FeatureSelectionActivity
        Intent notifIntent = new Intent(context, FeatureSelectionActivity.class);
        notifIntent.setAction(Intent.ACTION_MAIN);
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifIntent.putExtra("processType", processType);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Reuses whichever builder is current, so fields not set below, such as the progress-era
        // ticker or auto-cancel off, are overwritten explicitly in the next lines.
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setStyle(new Notification.BigTextStyle(notificationBuilder).bigText(text));
        notificationBuilder.setContentTitle(title).setTicker(title).setContentText(text);
        notificationBuilder.setProgress(0, 0, false).setContentInfo("");
        notificationBuilder.setAutoCancel(true);

        // This ID differs from both other notices, so a cancellation notice and a completion
        // notice can be shown together.
        notificationManager.notify(R.drawable.data_backup_icon1, notificationBuilder.build());
    }

}
