/*
 * Declares arrays of attribute resource ids for styled resources, plus an index constant that
 * selects one entry of such an array.
 */
package androidx.drawerlayout;

public abstract class R$styleable {
    /**
     * Index 0 into the DrawerLayout array, which has exactly one entry, so it selects that entry.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968636, 2130969577};
    public static final int[] DrawerLayout = {2130969166};
    public static final int[] FontFamily = {2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969298, 2130969307, 2130969308, 2130969309, 2130970345};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
}
