/*
 * Gives view code plain names for the generated styleable arrays and attribute indexes. Code
 * passes an array to obtainStyledAttributes and reads each attribute from the returned TypedArray
 * at its index.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Styleable attribute sets of the app's own views and the indexes of their attributes.
 */
public abstract class AttrIds2 {
    public static final int[] notificationButton = R.styleable.TwsNotificationButton;
    /**
     * An index into notificationButton's array, so it is only valid on a TypedArray obtained with
     * that array.
     */
    public static final int notificationButtonDropTouchEvents = R.styleable.TwsNotificationButton_dropTouchEvents;
    public static final int[] newButton = R.styleable.NewButton;
    public static final int newButtonMinTextSize = R.styleable.NewButton_newButtonMinTextSize;
    /**
     * Despite its prefix, this indexes NewButton's array, so read it from the TypedArray obtained
     * with newButton.
     */
    public static final int linkButtonShowChevron = R.styleable.NewButton_linkButtonShowChevron;
    public static final int[] impactLegsView = R.styleable.ImpactLegsView;
    public static final int impactLegsView_showLegs = R.styleable.ImpactLegsView_showLegs;
    public static final int impactLegsView_showSideLabels = R.styleable.ImpactLegsView_showSideLabels;
    public static final int impactLegsView_showPrices = R.styleable.ImpactLegsView_showPrices;
    public static final int impactLegsView_legLayout = R.styleable.ImpactLegsView_legLayout;
}
