/*
 * Groups fixed integer identifiers into three nested holders: integer arrays with index constants
 * naming each position, single attribute identifiers, and single identifiers under short
 * descriptive names. The same numbers recur across holders, so array entries and single
 * identifiers must agree; for example ColorStateListItem[ColorStateListItem_alpha] is
 * ColorStateListItem[2], which is 2130903082, the value of a_2.alpha. Every member is a
 * compile-time constant and nothing here computes anything.
 */
package android.support.a;

public final class a {

  /**
   * Each array is listed in ascending numeric order, and each companion index constant is that
   * entry's position, not its place in alphabetical order. Inserting or reordering an array entry
   * therefore shifts every later position and needs the constants renumbered with it.
   */
  public static final class c {

    public static final int[] ColorStateListItem = {16843173, 16843551, 2130903082};

    public static final int ColorStateListItem_alpha = 2;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    /**
     * Positions 0 to 5 hold, in order, the six fontProvider values from a_2, which is why
     * FontFamily_fontProviderAuthority is 0 and FontFamily_fontProviderQuery is 5.
     */
    public static final int[] FontFamily = {2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258};

    /**
     * The first five entries carry the android_ index names and the last five the unprefixed ones,
     * and the two groups are not in the same order: android_fontWeight is 1 but fontWeight is 8,
     * which points at 2130903261, the value of a_2.fontWeight.
     */
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903251, 2130903259, 2130903260, 2130903261, 2130903506};

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    /**
     * Only android_ indices exist for this array; centerColor is 7 while tileMode is 6 because
     * 16843275 sorts after 16843265.
     */
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Entry 0 is the same number as ColorStateListItem[0], and both arrays name that position
     * android_color.
     */
    public static final int[] GradientColorItem = {16843173, 16844052};

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;
  }

  /**
   * Single identifiers whose values reappear as array entries in c, e.g. font, 2130903251, is
   * FontFamilyFont[5].
   */
  public static final class a_2 {

    public static final int alpha = 2130903082;

    public static final int font = 2130903251;

    public static final int fontProviderAuthority = 2130903253;

    public static final int fontProviderCerts = 2130903254;

    public static final int fontProviderFetchStrategy = 2130903255;

    public static final int fontProviderFetchTimeout = 2130903256;

    public static final int fontProviderPackage = 2130903257;

    public static final int fontProviderQuery = 2130903258;

    public static final int fontStyle = 2130903259;

    public static final int fontVariationSettings = 2130903260;

    public static final int fontWeight = 2130903261;

    public static final int ttcIndex = 2130903506;
  }

  /**
   * Each value here also appears under the same name in android.support.e.j.a, so a value changed
   * in one set no longer matches the other.
   */
  public static final class b {

    public static final int action_container = 2131230736;

    public static final int action_divider = 2131230738;

    public static final int action_image = 2131230739;

    public static final int action_text = 2131230747;

    public static final int actions = 2131230748;

    public static final int async = 2131230765;

    public static final int blocking = 2131230772;

    public static final int chronometer = 2131230790;

    public static final int forever = 2131230839;

    public static final int icon = 2131230847;

    public static final int icon_group = 2131230848;

    public static final int info = 2131230864;

    public static final int italic = 2131230868;

    public static final int line1 = 2131230878;

    public static final int line3 = 2131230879;

    public static final int normal = 2131230917;

    public static final int notification_background = 2131230919;

    public static final int notification_main_column = 2131230920;

    public static final int notification_main_column_container = 2131230921;

    public static final int right_icon = 2131230962;

    public static final int right_side = 2131230963;

    public static final int tag_transition_group = 2131231015;

    public static final int tag_unhandled_key_event_manager = 2131231016;

    public static final int tag_unhandled_key_listeners = 2131231017;

    public static final int text = 2131231018;

    public static final int text2 = 2131231019;

    public static final int time = 2131231045;

    public static final int title = 2131231046;
  }
}
