/*
 * Dialog button listener with an empty onClick, so pressing the button runs no code here, and the
 * stored service is never read.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final AutoDetectService service;

    DialogCancelListener(AutoDetectService s) {
        service = s;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
