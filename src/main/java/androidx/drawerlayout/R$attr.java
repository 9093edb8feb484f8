/*
 * Holds the attribute resource id for the drawer layout's default style.
 */
package androidx.drawerlayout;

public abstract class R$attr {
    public static final int drawerLayoutStyle = 2130969154;
}
