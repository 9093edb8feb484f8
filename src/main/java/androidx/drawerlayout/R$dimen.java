/*
 * Holds the dimension resource id for the drawer's default elevation.
 */
package androidx.drawerlayout;

public abstract class R$dimen {
    public static final int def_drawer_elevation = 2131165514;
}
