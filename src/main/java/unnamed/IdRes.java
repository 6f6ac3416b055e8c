/*
 * Holds int id constants whose values rise in the same order as their names sort as text.
 */
package unnamed;

/**
 * The fields are compile-time constants, so Java copies their values into code that reads them;
 * changing a value needs that code rebuilt.
 */
public final class IdRes {

  /**
   * Its name sorts before every custom-action name, so it has the lowest value here.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a000f;

  /**
   * The custom-action ids follow the text order of their names, not numeric order: _0, _1, _10
   * through _19, then _2, _20 and so on.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0010;

  public static final int accessibility_custom_action_1 = 0x7f0a0011;

  public static final int accessibility_custom_action_10 = 0x7f0a0012;

  public static final int accessibility_custom_action_11 = 0x7f0a0013;

  public static final int accessibility_custom_action_12 = 0x7f0a0014;

  public static final int accessibility_custom_action_13 = 0x7f0a0015;

  public static final int accessibility_custom_action_14 = 0x7f0a0016;

  public static final int accessibility_custom_action_15 = 0x7f0a0017;

  public static final int accessibility_custom_action_16 = 0x7f0a0018;

  public static final int accessibility_custom_action_17 = 0x7f0a0019;

  public static final int accessibility_custom_action_18 = 0x7f0a001a;

  public static final int accessibility_custom_action_19 = 0x7f0a001b;

  /**
   * _2 is 0x7f0a001c, above _19, so adding n to the _0 id does not give _n once n is 2 or more: _0
   * plus 2 is 0x7f0a0012, the id of _10.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001c;

  public static final int accessibility_custom_action_20 = 0x7f0a001d;

  public static final int accessibility_custom_action_21 = 0x7f0a001e;

  public static final int accessibility_custom_action_22 = 0x7f0a001f;

  public static final int accessibility_custom_action_23 = 0x7f0a0020;

  public static final int accessibility_custom_action_24 = 0x7f0a0021;

  public static final int accessibility_custom_action_25 = 0x7f0a0022;

  public static final int accessibility_custom_action_26 = 0x7f0a0023;

  public static final int accessibility_custom_action_27 = 0x7f0a0024;

  public static final int accessibility_custom_action_28 = 0x7f0a0025;

  public static final int accessibility_custom_action_29 = 0x7f0a0026;

  public static final int accessibility_custom_action_3 = 0x7f0a0027;

  public static final int accessibility_custom_action_30 = 0x7f0a0028;

  public static final int accessibility_custom_action_31 = 0x7f0a0029;

  public static final int accessibility_custom_action_4 = 0x7f0a002a;

  public static final int accessibility_custom_action_5 = 0x7f0a002b;

  public static final int accessibility_custom_action_6 = 0x7f0a002c;

  public static final int accessibility_custom_action_7 = 0x7f0a002d;

  public static final int accessibility_custom_action_8 = 0x7f0a002e;

  /**
   * The 32 custom-action ids fill 0x7f0a0010 through 0x7f0a002f with no gaps, and _9 ends that
   * run.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a002f;

  /**
   * From here on the values have gaps, so no id can be derived from its neighbours by arithmetic.
   */
  public static final int action_container = 0x7f0a0040;

  public static final int action_divider = 0x7f0a0046;

  public static final int action_image = 0x7f0a004c;

  public static final int action_text = 0x7f0a006f;

  public static final int actions = 0x7f0a0079;

  public static final int async = 0x7f0a0088;

  public static final int blocking = 0x7f0a0092;

  public static final int chronometer = 0x7f0a00af;

  public static final int dialog_button = 0x7f0a00d7;

  public static final int forever = 0x7f0a0133;

  public static final int icon = 0x7f0a014c;

  public static final int icon_group = 0x7f0a014e;

  public static final int info = 0x7f0a016b;

  public static final int italic = 0x7f0a016d;

  public static final int item_touch_helper_previous_elevation = 0x7f0a0172;

  /**
   * line1 and line3 sit on consecutive values; no line2 appears between them.
   */
  public static final int line1 = 0x7f0a0187;

  public static final int line3 = 0x7f0a0188;

  public static final int normal = 0x7f0a01e5;

  public static final int notification_background = 0x7f0a01e6;

  public static final int notification_main_column = 0x7f0a01e7;

  public static final int notification_main_column_container = 0x7f0a01e8;

  public static final int right_icon = 0x7f0a020d;

  public static final int right_side = 0x7f0a020e;

  /**
   * The tag ids are mostly consecutive; tag_accessibility_pane_title and
   * tag_screen_reader_focusable differ by four.
   */
  public static final int tag_accessibility_actions = 0x7f0a025b;

  public static final int tag_accessibility_clickable_spans = 0x7f0a025c;

  public static final int tag_accessibility_heading = 0x7f0a025d;

  public static final int tag_accessibility_pane_title = 0x7f0a025e;

  public static final int tag_screen_reader_focusable = 0x7f0a0262;

  public static final int tag_transition_group = 0x7f0a0264;

  public static final int tag_unhandled_key_event_manager = 0x7f0a0265;

  public static final int tag_unhandled_key_listeners = 0x7f0a0266;

  /**
   * text and text2 are consecutive, as are the four tag_accessibility ids above.
   */
  public static final int text = 0x7f0a026c;

  public static final int text2 = 0x7f0a026d;

  public static final int time = 0x7f0a0293;

  /**
   * title is the last name in text order and carries the highest value.
   */
  public static final int title = 0x7f0a0294;

}
