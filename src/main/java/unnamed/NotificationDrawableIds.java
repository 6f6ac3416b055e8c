/*
 * Holds twelve int constants named after notification backgrounds and icon backgrounds. Their
 * values rise by one from each constant to the next, in declaration order. The class has no other
 * members and is final.
 */
package unnamed;

public final class NotificationDrawableIds {
   public static final int notification_action_background = 2131231025;
   public static final int notification_bg = 2131231026;
   public static final int notification_bg_low = 2131231027;
   public static final int notification_bg_low_normal = 2131231028;
   public static final int notification_bg_low_pressed = 2131231029;
   public static final int notification_bg_normal = 2131231030;
   public static final int notification_bg_normal_pressed = 2131231031;
   public static final int notification_icon_background = 2131231032;
   public static final int notification_template_icon_bg = 2131231033;
   public static final int notification_template_icon_low_bg = 2131231034;
   public static final int notification_tile_bg = 2131231035;
   public static final int notify_panel_notification_icon_bg = 2131231036;
}
