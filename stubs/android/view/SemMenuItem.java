package android.view;

/**
 * Stand-in for the phone maker's menu item with a badge, which this host lacks. No menu item on
 * this host is one, so badge text set through it is ignored, as on other phones.
 */
public interface SemMenuItem extends MenuItem {
    void setBadgeText(CharSequence text);
}
