/*
 * Declares arrays of attribute resource ids for navigation resources, together with the index
 * constants that select entries in them; each index constant's name prefix names the array it
 * indexes.
 */
package androidx.navigation.common;

public abstract class R$styleable {
    /**
     * NavAction indices run from 0 to 8, one for each entry of the nine-entry NavAction array.
     */
    public static final int NavAction_android_id = 0;
    public static final int NavAction_destination = 1;
    public static final int NavAction_enterAnim = 2;
    public static final int NavAction_exitAnim = 3;
    public static final int NavAction_launchSingleTop = 4;
    public static final int NavAction_popEnterAnim = 5;
    public static final int NavAction_popExitAnim = 6;
    public static final int NavAction_popUpTo = 7;
    public static final int NavAction_popUpToInclusive = 8;
    /**
     * NavArgument indices are not in declaration order: name is position 0 and default value is
     * position 1 of the four-entry NavArgument array.
     */
    public static final int NavArgument_android_defaultValue = 1;
    public static final int NavArgument_android_name = 0;
    public static final int NavArgument_argType = 2;
    public static final int NavArgument_nullable = 3;
    /**
     * NavDeepLink indices start at 1, so position 0 of the four-entry array has no named index
     * here.
     */
    public static final int NavDeepLink_action = 1;
    public static final int NavDeepLink_mimeType = 2;
    public static final int NavDeepLink_uri = 3;
    /**
     * Index 0 into the one-entry NavGraphNavigator array.
     */
    public static final int NavGraphNavigator_startDestination = 0;
    /**
     * In the two-entry Navigator array, label is index 0 and id is index 1.
     */
    public static final int Navigator_android_id = 1;
    public static final int Navigator_android_label = 0;
    /**
     * The five arrays from here through GradientColorItem hold the same values as the
     * drawer-layout styleable arrays of the same names.
     */
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968636, 2130969577};
    public static final int[] FontFamily = {2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969298, 2130969307, 2130969308, 2130969309, 2130970345};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int[] NavAction = {16842960, 2130969116, 2130969185, 2130969201, 2130969586, 2130969911, 2130969912, 2130969913, 2130969914};
    public static final int[] NavArgument = {16842755, 16843245, 2130968659, 2130969845};
    public static final int[] NavDeepLink = {16844014, 2130968585, 2130969759, 2130970350};
    public static final int[] NavGraphNavigator = {2130970093};
    public static final int[] Navigator = {16842753, 16842960};
}
