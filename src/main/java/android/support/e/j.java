/*
 * Holds one nested set of fixed integer identifiers under descriptive names, with no logic. Every
 * name also present in android.support.a.a.b has the identical value there, e.g. action_container
 * is 2131230736 in both; ghost_view, parent_matrix and the save_ and transition_ names appear only
 * here.
 */
package android.support.e;

public final class j {

  /**
   * Values ascend in the same order as the names, with gaps between them, e.g. action_image is
   * 2131230739 and the next name, action_text, is 2131230747.
   */
  public static final class a {

    public static final int action_container = 2131230736;

    public static final int action_divider = 2131230738;

    public static final int action_image = 2131230739;

    public static final int action_text = 2131230747;

    public static final int actions = 2131230748;

    public static final int async = 2131230765;

    public static final int blocking = 2131230772;

    public static final int chronometer = 2131230790;

    public static final int forever = 2131230839;

    public static final int ghost_view = 2131230842;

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

    public static final int parent_matrix = 2131230933;

    public static final int right_icon = 2131230962;

    public static final int right_side = 2131230963;

    /**
     * The three save_ identifiers are consecutive, 2131230964 to 2131230966, directly after
     * right_side at 2131230963.
     */
    public static final int save_image_matrix = 2131230964;

    public static final int save_non_transition_alpha = 2131230965;

    public static final int save_scale_type = 2131230966;

    public static final int tag_transition_group = 2131231015;

    public static final int tag_unhandled_key_event_manager = 2131231016;

    public static final int tag_unhandled_key_listeners = 2131231017;

    public static final int text = 2131231018;

    public static final int text2 = 2131231019;

    public static final int time = 2131231045;

    public static final int title = 2131231046;

    /**
     * The five transition_ identifiers are consecutive, 2131231053 through 2131231057.
     */
    public static final int transition_current_scene = 2131231053;

    public static final int transition_layout_save = 2131231054;

    public static final int transition_position = 2131231055;

    public static final int transition_scene_layoutid_cache = 2131231056;

    public static final int transition_transform = 2131231057;
  }
}
