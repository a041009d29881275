/*
 * Renders a preference row whose badge, a fixed "1", appears only while the value saved under the
 * row's key is 1, with a taller minimum height when a summary is set.
 */
package com.sec.android.autobackup.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sec.android.autobackup.R;

public class BadgePreference extends Preference {

	public BadgePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		Context context = this.getContext();
        int minimumHeight = (getSummary() == null) ? context.getResources().getDimensionPixelSize(R.dimen.winset_list_item_min_height) : context.getResources().getDimensionPixelSize(R.dimen.winset_list_item_two_lines_min_height);
        view.setMinimumHeight(minimumHeight);
		((TextView) view.findViewById(R.id.title)).setText(getTitle());
		TextView badge = (TextView) view.findViewById(R.id.badge);
		badge.setText("1");
		// GONE rather than INVISIBLE frees the badge's space; an unset key reads as the default 0
		// in isChecked, so the badge stays hidden until 1 is stored.
		badge.setVisibility(this.isChecked() ? View.VISIBLE : View.GONE);
		super.onBindView(view);
	}

	private boolean isChecked() {
		return Utils.getSharedPreferenceValue(this.getContext(), this.getKey(), 0) == 1;
	}
}
