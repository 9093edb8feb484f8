package app.resources.ids;

import zenralio.app.R;

/**
 * Styleable attribute sets of the app's own views and the indexes of their attributes.
 */
public abstract class AttrIds2 {
    public static final int[] notificationButton = R.styleable.TwsNotificationButton;
    public static final int notificationButtonDropTouchEvents = R.styleable.TwsNotificationButton_dropTouchEvents;
    public static final int[] newButton = R.styleable.NewButton;
    public static final int newButtonMinTextSize = R.styleable.NewButton_newButtonMinTextSize;
    public static final int linkButtonShowChevron = R.styleable.NewButton_linkButtonShowChevron;
}
