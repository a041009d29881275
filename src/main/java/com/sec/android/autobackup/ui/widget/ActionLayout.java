/*
 * Compound view that inflates a fixed layout into itself and exposes setters for that layout's
 * icon image, title text and last-activity text. Every constructor inflates, so the child
 * references exist before any setter runs.
 */
package com.sec.android.autobackup.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.autobackup.R;

/**
 * A layout showing an action's icon, title and last activity.
 */
public class ActionLayout extends RelativeLayout {
    private ImageView icon;
    private TextView title;
    private TextView lastActivity;
    private View contentView;

    public ActionLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view passed as the root, the inflated children are attached to this layout and
        // the call returns this layout itself.
        contentView = inflater.inflate(R.layout.layout_action_info, this);
        // If the layout lacks one of these ids, the field stays null and the matching setter
        // throws a NullPointerException.
        icon = (ImageView) contentView.findViewById(R.id.image);
        title = (TextView) contentView.findViewById(R.id.title_name);
        lastActivity = (TextView) contentView.findViewById(R.id.last_activity);
    }

    /**
     * set icon
     */
    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    /**
     * set title
     */
    public void setTitle(String titleName) {
        title.setText(titleName);
    }

    /**
     * set last activity fom the action layout
     */
    public void setLastActivity(String lastActivityText) {
        // The text goes straight to the child view; a null string is passed through as it is.
        lastActivity.setText(lastActivityText);
    }
}
