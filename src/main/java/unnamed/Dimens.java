/*
 * Groups integer constants that name dimension resources for compat button insets, padding and
 * corner size, and for notification icon sizes, margins, padding and text sizes. Each is a static
 * final int compile-time constant, so code that uses one has the value inlined and must be
 * recompiled if it changes. Nothing here reads or computes them.
 */
package unnamed;

/**
 * 尺寸资源 ID。
 */
public final class Dimens {

        public static final int compat_button_inset_horizontal_material = 2131165274;
        public static final int compat_button_inset_vertical_material = 2131165275;

        public static final int compat_button_padding_horizontal_material = 2131165276;
        public static final int compat_button_padding_vertical_material = 2131165277;

        public static final int compat_control_corner_material = 2131165278;

        public static final int compat_notification_large_icon_max_height =  2131165279;

        public static final int compat_notification_large_icon_max_width =   2131165280;

        public static final int notification_big_circle_margin =  2131165575;

        public static final int notification_action_icon_size  = 2131165573;
        public static final int notification_action_text_size  = 2131165574;

        public static final int notification_content_margin_start =  2131165576;

        public static final int notification_large_icon_height = 2131165577;

        public static final int notification_large_icon_width  = 2131165578;

        public static final int notification_main_column_padding_top = 2131165579;

        public static final int notification_media_narrow_margin  = 2131165580;

        public static final int notification_right_icon_size =   2131165581;

        public static final int notification_right_side_padding_top =  2131165582;

        /**
         * This field is declared ahead of fields with lower values; declaration order has no
         * effect on any value.
         */
        public static final int notification_top_pad_large_text =  2131165587;

        public static final int notification_small_icon_background_padding  = 2131165583;
        public static final int notification_small_icon_size_as_large =     2131165584;
        public static final int notification_subtext_size =                 2131165585;
        public static final int notification_top_pad =                      2131165586;

}
