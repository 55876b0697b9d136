/*
 * Holds fixed integer identifiers for a card view in five nested holders, each holder's values in
 * its own numeric range, plus one array in e whose index constants give each entry's position. The
 * array ties the holders together: its entries from position 2 onward equal values in a_2, so
 * CardView[CardView_cardElevation] is CardView[4], which is 2130903133, the value of
 * a_2.cardElevation.
 */
package android.support.v7.b;

public final class a {

  public static final class a_2 {

    public static final int cardBackgroundColor = 2130903131;

    public static final int cardCornerRadius = 2130903132;

    public static final int cardElevation = 2130903133;

    public static final int cardMaxElevation = 2130903134;

    public static final int cardPreventCornerOverlap = 2130903135;

    public static final int cardUseCompatPadding = 2130903136;

    /**
     * cardViewStyle is the only identifier in this holder that is not an entry of e.CardView.
     */
    public static final int cardViewStyle = 2130903137;

    public static final int contentPadding = 2130903194;

    public static final int contentPaddingBottom = 2130903195;

    public static final int contentPaddingLeft = 2130903196;

    public static final int contentPaddingRight = 2130903197;

    public static final int contentPaddingTop = 2130903198;
  }

  public static final class b {

    public static final int cardview_dark_background = 2131034151;

    public static final int cardview_light_background = 2131034152;

    public static final int cardview_shadow_end_color = 2131034153;

    public static final int cardview_shadow_start_color = 2131034154;
  }

  public static final class c {

    public static final int cardview_compat_inset_shadow = 2131099725;

    public static final int cardview_default_elevation = 2131099726;

    public static final int cardview_default_radius = 2131099727;
  }

  public static final class d {

    /**
     * The three CardView names below are consecutive, 2131689670 to 2131689672, while
     * Base_CardView sits apart at 2131689487.
     */
    public static final int Base_CardView = 2131689487;

    public static final int CardView = 2131689670;

    public static final int CardView_Dark = 2131689671;

    public static final int CardView_Light = 2131689672;
  }

  public static final class e {

    public static final int[] CardView = {16843071, 16843072, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198};

    /**
     * minWidth is 0 and minHeight is 1 because the array keeps its entries in ascending numeric
     * order, so the index constants follow values, not names.
     */
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;
  }
}
