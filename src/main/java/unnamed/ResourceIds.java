/*
 * Holds integer constants, each tagged with an "id/" resource name. Nothing in this class reads
 * them. The values increase in the order the names sort as strings, and in several runs they rise
 * by exactly one.
 */
package unnamed;

public final class ResourceIds {
    /**
     * Sits directly before the custom-action run, one below accessibility_custom_action_0.
     */
    public static final int accessibility_action_clickable_span = 2131361807; // id/accessibility_action_clickable_span
    /**
     * The 32 custom-action entries, numbered 0 to 31, take 32 consecutive values in string order.
     * So _1 is followed by _10 through _19, then _2 and _20, and _9 comes last.
     */
    public static final int accessibility_custom_action_0 = 2131361808; // id/accessibility_custom_action_0
    public static final int accessibility_custom_action_1 = 2131361809; // id/accessibility_custom_action_1
    public static final int accessibility_custom_action_10 = 2131361810; // id/accessibility_custom_action_10
    public static final int accessibility_custom_action_11 = 2131361811; // id/accessibility_custom_action_11
    public static final int accessibility_custom_action_12 = 2131361812; // id/accessibility_custom_action_12
    public static final int accessibility_custom_action_13 = 2131361813; // id/accessibility_custom_action_13
    public static final int accessibility_custom_action_14 = 2131361814; // id/accessibility_custom_action_14
    public static final int accessibility_custom_action_15 = 2131361815; // id/accessibility_custom_action_15
    public static final int accessibility_custom_action_16 = 2131361816; // id/accessibility_custom_action_16
    public static final int accessibility_custom_action_17 = 2131361817; // id/accessibility_custom_action_17
    public static final int accessibility_custom_action_18 = 2131361818; // id/accessibility_custom_action_18
    public static final int accessibility_custom_action_19 = 2131361819; // id/accessibility_custom_action_19
    public static final int accessibility_custom_action_2 = 2131361820; // id/accessibility_custom_action_2
    public static final int accessibility_custom_action_20 = 2131361821; // id/accessibility_custom_action_20
    public static final int accessibility_custom_action_21 = 2131361822; // id/accessibility_custom_action_21
    public static final int accessibility_custom_action_22 = 2131361823; // id/accessibility_custom_action_22
    public static final int accessibility_custom_action_23 = 2131361824; // id/accessibility_custom_action_23
    public static final int accessibility_custom_action_24 = 2131361825; // id/accessibility_custom_action_24
    public static final int accessibility_custom_action_25 = 2131361826; // id/accessibility_custom_action_25
    public static final int accessibility_custom_action_26 = 2131361827; // id/accessibility_custom_action_26
    public static final int accessibility_custom_action_27 = 2131361828; // id/accessibility_custom_action_27
    public static final int accessibility_custom_action_28 = 2131361829; // id/accessibility_custom_action_28
    public static final int accessibility_custom_action_29 = 2131361830; // id/accessibility_custom_action_29
    public static final int accessibility_custom_action_3 = 2131361831; // id/accessibility_custom_action_3
    public static final int accessibility_custom_action_30 = 2131361832; // id/accessibility_custom_action_30
    public static final int accessibility_custom_action_31 = 2131361833; // id/accessibility_custom_action_31
    public static final int accessibility_custom_action_4 = 2131361834; // id/accessibility_custom_action_4
    public static final int accessibility_custom_action_5 = 2131361835; // id/accessibility_custom_action_5
    public static final int accessibility_custom_action_6 = 2131361836; // id/accessibility_custom_action_6
    public static final int accessibility_custom_action_7 = 2131361837; // id/accessibility_custom_action_7
    public static final int accessibility_custom_action_8 = 2131361838; // id/accessibility_custom_action_8
    public static final int accessibility_custom_action_9 = 2131361839; // id/accessibility_custom_action_9
    /**
     * Unlike the block above, the action_ entries are not consecutive; each value only has to
     * exceed the previous one.
     */
    public static final int action_container = 2131361856; // id/action_container
    public static final int action_divider = 2131361862; // id/action_divider
    public static final int action_image = 2131361868; // id/action_image
    public static final int action_text = 2131361903; // id/action_text
    public static final int actions = 2131361913; // id/actions
    public static final int async = 2131361928; // id/async
    public static final int blocking = 2131361938; // id/blocking
    public static final int chronometer = 2131361967; // id/chronometer

    /**
     * Ascending order carries on from chronometer, with gaps between neighbours.
     */
    public static final int dialog_button = 2131362007; // id/dialog_button
    public static final int forever = 2131362099; // id/forever
    public static final int icon = 2131362124; // id/icon
    public static final int icon_group = 2131362126; // id/icon_group
    public static final int info = 2131362155; // id/info
    public static final int italic = 2131362157; // id/italic
    public static final int item1 = 2131362158; // id/item1
    public static final int item2 = 2131362159; // id/item2
    public static final int item3 = 2131362160; // id/item3
    public static final int item4 = 2131362161; // id/item4
    public static final int line1 = 2131362183; // id/line1
    public static final int line3 = 2131362184; // id/line3
    /**
     * The notification entries from normal to notification_main_column_container take four
     * consecutive values.
     */
    public static final int normal = 2131362277; // id/normal
    public static final int notification_background = 2131362278; // id/notification_background
    public static final int notification_main_column = 2131362279; // id/notification_main_column
    public static final int notification_main_column_container = 2131362280; // id/notification_main_column_container
    public static final int right_icon = 2131362317; // id/right_icon
    public static final int right_side = 2131362318; // id/right_side

    /**
     * From tag_accessibility_actions through tag_window_insets_animation_callback, the 13 tag_
     * entries take 13 consecutive values, even across the blank line below.
     */
    public static final int tag_accessibility_actions = 2131362395; // id/tag_accessibility_actions
    public static final int tag_accessibility_clickable_spans = 2131362396; // id/tag_accessibility_clickable_spans
    public static final int tag_accessibility_heading = 2131362397; // id/tag_accessibility_heading
    public static final int tag_accessibility_pane_title = 2131362398; // id/tag_accessibility_pane_title
    public static final int tag_on_apply_window_listener = 2131362399; // id/tag_on_apply_window_listener
    public static final int tag_on_receive_content_listener = 2131362400; // id/tag_on_receive_content_listener
    public static final int tag_on_receive_content_mime_types = 2131362401; // id/tag_on_receive_content_mime_types
    public static final int tag_screen_reader_focusable = 2131362402; // id/tag_screen_reader_focusable
    public static final int tag_state_description = 2131362403; // id/tag_state_description

    public static final int tag_transition_group = 2131362404; // id/tag_transition_group
    public static final int tag_unhandled_key_event_manager = 2131362405; // id/tag_unhandled_key_event_manager
    public static final int tag_unhandled_key_listeners = 2131362406; // id/tag_unhandled_key_listeners
    public static final int tag_window_insets_animation_callback = 2131362407; // id/tag_window_insets_animation_callback
    /**
     * text and text2 are adjacent, as are time and title further down.
     */
    public static final int text = 2131362412; // id/text
    public static final int text2 = 2131362413; // id/text2
    public static final int time = 2131362451; // id/time
    public static final int title = 2131362452; // id/title
}
