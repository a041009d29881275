/*
 * Selects the clicked row in RestoreRadioAdapter by writing its position to the static
 * mSelectedVariation and redrawing the list.
 */
package com.sec.android.autobackup.ui;

import android.view.View;

/**
 * Click listener for radio button and radio group together 
 *
 */
class RestoreRadioClickListener implements View.OnClickListener {
    final RestoreRadioAdapter adapter;
    final int position;

    RestoreRadioClickListener(final RestoreRadioAdapter a, int p) {
        adapter = a;
        position = p;
    }

    @Override
    public void onClick(View v) {
        // Row 0 cannot be selected while mRadioFlag is 1, and clicks on it are ignored.
        if (!(position == 0 && adapter.mRadioFlag == 1)) {
            RestoreRadioAdapter.mSelectedVariation = position;
            adapter.notifyDataSetChanged();
        }
    }
}
