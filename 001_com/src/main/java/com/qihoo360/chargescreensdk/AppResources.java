/*
 * Holds resource identifiers as plain int constants, sorted into nested classes by resource kind:
 * layouts, view ids, drawables, strings, dimensions and one boolean. The outer and nested classes
 * hold no state and no methods, so code that needs a resource reads the matching constant and
 * hands the int to whatever lookup takes a resource id. Each value is a compile-time constant, so
 * the Java compiler copies the literal into every class that reads it, and a changed value reaches
 * those classes only after they are recompiled too.
 */
package com.qihoo360.chargescreensdk;

/*
 * 包含此库工程相关的资源id
 */
public final class AppResources {
    /**
     * Layout ids, all sharing the upper half 0x7f03 and together filling the run 0x7f03003b to
     * 0x7f030042 with no gaps: eight entries for eight values. They are listed out of numeric
     * order, so checking for a free or duplicate value means comparing the low halves, not looking
     * at the last line.
     */
    public static final class LayoutRes {
        /**
         * Holds the highest layout value in the group, 0x42. chargeactivity_centerview_ms at 0x3b
         * holds the lowest.
         */
        public static final int chargescreen_popup = 0x7f030042;
        public static final int chargeactivity_main_activity = 0x7f03003e;
        public static final int chargeactivity_leftview = 0x7f03003d;
        public static final int chargeactivity_rightview = 0x7f03003f;
        public static final int chargeactivity_centerview_ms = 0x7f03003b;
        /**
         * Sits at 0x3c, one above the center view layout it is named after. The two first-time
         * guide layouts below take 0x40 and 0x41.
         */
        public static final int chargeactivity_centerview_ms_news_guide_view = 0x7f03003c;
        public static final int chargeactivity_view_firsttimeguide_cm = 0x7f030040;
        public static final int chargeactivity_view_firsttimeguide_ms = 0x7f030041;
    }

    /**
     * View ids, all with the upper half 0x7f0d. Entries are not sorted by value, and several sets
     * of related names fill unbroken runs of low halves. A new id has to be checked against the
     * whole list, because a repeated value would make two names point at the same view.
     */
    public static final class IdRes {
        /**
         * Ids prefixed chargescreen_right_ fill the run 0x55 to 0x5e. Ten names cover ten values,
         * counting the setting popup button at 0x5e.
         */
        public static final int chargescreen_right_news_root = 0x7f0d0055;
        public static final int chargescreen_right_so_text = 0x7f0d0056;
        public static final int chargescreen_right_weather_icon = 0x7f0d005a;
        public static final int chargescreen_right_weather_city = 0x7f0d0059;
        public static final int chargescreen_right_weather_temperature = 0x7f0d005c;
        public static final int chargescreen_right_weather_text = 0x7f0d005d;
        public static final int chargescreen_right_weather = 0x7f0d0057;
        public static final int chargescreen_right_weather_aqi = 0x7f0d0058;
        public static final int chargescreen_right_weather_mask = 0x7f0d005b;
        public static final int chargescreen_setting_popup_button = 0x7f0d005e;
        /**
         * The charging stage ids and the two charging dot ids cover 0x16 to 0x21. The names are
         * numbered, but the values do not follow those numbers. For example, chargingstage_1 is
         * 0x1c while chargingstage1 is 0x19.
         */
        public static final int chargescreen_center_chargingstage = 0x7f0d0018;
        public static final int chargescreen_center_chargingstage_1 = 0x7f0d001c;
        public static final int chargescreen_center_chargingstage_text_1 = 0x7f0d001f;
        public static final int chargescreen_center_chargingstage_2 = 0x7f0d001d;
        public static final int chargescreen_center_chargingstage_text_2 = 0x7f0d0020;
        public static final int chargescreen_center_chargingstage_3 = 0x7f0d001e;
        public static final int chargescreen_center_chargingstage_text_3 = 0x7f0d0021;
        /**
         * The sixteen news guide ids fill 0x26 to 0x35 with none missing. Like the stage ids,
         * their number suffixes do not match their order by value: text3 is 0x30 and text2 is
         * 0x2f.
         */
        public static final int chargescreen_center_news_guide_news1 = 0x7f0d002a;
        public static final int chargescreen_center_news_guide_root = 0x7f0d002d;
        public static final int chargescreen_center_news_guide_news2 = 0x7f0d002b;
        public static final int chargescreen_center_news_guide_closebutton = 0x7f0d0027;
        public static final int chargescreen_center_news_guide_phone = 0x7f0d002c;
        public static final int chargescreen_center_news_guide_button = 0x7f0d0026;
        public static final int chargescreen_center_news_guide_text1 = 0x7f0d002e;
        public static final int chargescreen_center_news_guide_text3 = 0x7f0d0030;
        public static final int chargescreen_center_news_guide_text2 = 0x7f0d002f;
        public static final int chargescreen_center_news_guide_text4 = 0x7f0d0031;
        public static final int chargescreen_center_news_guide_text5 = 0x7f0d0032;
        public static final int chargescreen_center_news_guide_text6 = 0x7f0d0033;
        public static final int chargescreen_center_news_guide_text7 = 0x7f0d0034;
        public static final int chargescreen_center_news_guide_mask = 0x7f0d0029;
        public static final int chargescreen_center_news_guide_container = 0x7f0d0028;
        public static final int chargescreen_center_news_guide_view = 0x7f0d0035;
        public static final int chargescreen_center_rocket_small_root = 0x7f0d003b;
        public static final int chargescreen_center_chargingdot_1 = 0x7f0d0016;
        public static final int chargescreen_center_chargingdot_2 = 0x7f0d0017;
        public static final int chargescreen_center_chargingstage2 = 0x7f0d001a;
        public static final int chargescreen_center_chargingstage3 = 0x7f0d001b;
        public static final int chargescreen_center_chargingstage1 = 0x7f0d0019;
        public static final int chargescreen_center_rocket_view = 0x7f0d003c;
        public static final int chargescreen_center_rocket_remain_small_text = 0x7f0d0039;
        public static final int chargescreen_center_rocket_small_inner_status_text = 0x7f0d003a;
        /**
         * The battery, alpha mask and black mask ids, together with the two ads ids further down,
         * fill every low half from 0x01 to 0x15.
         */
        public static final int chargescreen_center_battery = 0x7f0d0004;
        public static final int chargescreen_center_battery_inner = 0x7f0d0006;
        public static final int chargescreen_center_battery_root = 0x7f0d000c;
        public static final int chargescreen_center_battery_level_percent_text = 0x7f0d0008;
        public static final int chargescreen_center_battery_remain_text = 0x7f0d000b;
        public static final int chargescreen_center_battery_remain_small_text = 0x7f0d000a;
        public static final int chargescreen_center_battery_temperature_text = 0x7f0d0014;
        public static final int chargescreen_center_datelong_text_small = 0x7f0d0023;
        public static final int chargescreen_center_alphamask = 0x7f0d0003;
        public static final int chargescreen_center_battery_small_level_percent_text = 0x7f0d0010;
        public static final int chargescreen_center_battery_small_battery_root = 0x7f0d000d;
        public static final int chargescreen_center_battery_and_rocket_root = 0x7f0d0005;
        public static final int chargescreen_center_battery_small_root = 0x7f0d0013;
        public static final int chargescreen_center_battery_small_inner_status_text = 0x7f0d000f;
        public static final int chargescreen_center_battery_small_inner = 0x7f0d000e;
        public static final int chargescreen_center_battery_small_rocket_root = 0x7f0d0012;
        public static final int chargescreen_center_battery_small_level_text = 0x7f0d0011;
        public static final int chargescreen_center_battery_level_text = 0x7f0d0009;
        public static final int chargescreen_center_battery_level_image = 0x7f0d0007;
        public static final int chargescreen_center_pendant_root = 0x7f0d0036;
        public static final int chargescreen_center_news = 0x7f0d0025;
        public static final int chargescreen_center_portal_root_scroll = 0x7f0d0038;
        public static final int chargescreen_center_portal_root = 0x7f0d0037;
        public static final int chargescreen_center_scroll_empty = 0x7f0d003e;
        public static final int chargescreen_center_root = 0x7f0d003d;
        public static final int chargescreen_center_setting_button = 0x7f0d003f;
        public static final int chargescreen_center_slide_text = 0x7f0d0040;
        public static final int chargescreen_center_time_text = 0x7f0d0041;
        public static final int chargescreen_center_time_text_small = 0x7f0d0042;
        public static final int chargescreen_center_time_text_small_small = 0x7f0d0043;
        public static final int chargescreen_center_time_text_small_small_battery1_text = 0x7f0d0044;
        public static final int chargescreen_center_time_text_small_small_text = 0x7f0d0045;
        public static final int chargescreen_center_timeweather_root = 0x7f0d0046;
        public static final int chargescreen_center_timeweather_root_small = 0x7f0d0047;
        public static final int chargescreen_center_titlebar_bg = 0x7f0d0048;
        public static final int chargescreen_center_weather_icon = 0x7f0d0049;
        public static final int chargescreen_center_weather_text = 0x7f0d004b;
        public static final int chargescreen_center_weather_icon_small = 0x7f0d004a;
        public static final int chargescreen_center_weather_text_small = 0x7f0d004c;
        public static final int chargescreen_charging_guard_root = 0x7f0d004d;
        public static final int chargescreen_center_black_mask = 0x7f0d0015;
        public static final int chargescreen_center_datelong_text = 0x7f0d0022;
        public static final int chargescreen_center_ads = 0x7f0d0001;
        public static final int chargescreen_center_ads_root = 0x7f0d0002;
        public static final int chargescreen_center_memory_text_view = 0x7f0d0024;
        public static final int chargescreen_main_black_mask_view = 0x7f0d0053;
        public static final int chargescreen_firsttimeguide_text1 = 0x7f0d004f;
        public static final int chargescreen_firsttimeguide_text2 = 0x7f0d0050;
        public static final int chargescreen_firsttimeguide_icon = 0x7f0d004e;
        public static final int chargescreen_firsttimeguide_title = 0x7f0d0051;
        public static final int chargescreen_main_background_imageview = 0x7f0d0052;
        public static final int chargescreen_main_viewpager = 0x7f0d0054;
        /**
         * Stands apart from the group: its low half 0x187 lies far above the next highest entry,
         * 0x5e.
         */
        public static final int activity_main = 0x7f0d0187;
    }

    /**
     * Drawable ids, all with the upper half 0x7f02. Several numbered families get consecutive
     * values, so within a family the suffix fixes the value. The AQI shapes below follow shape_n =
     * 0x7f02006b + n.
     */
    public static final class DrawableRes {
        /**
         * Worked case of the AQI rule: shape_1 is 0x6b + 1 = 0x6c and shape_5 is 0x6b + 5 = 0x70.
         * The five entries are not listed in suffix order.
         */
        public static final int chargescreen_right_aqi_roundrect_shape_1 = 0x7f02006c;
        public static final int chargescreen_right_aqi_roundrect_shape_3 = 0x7f02006e;
        public static final int chargescreen_right_aqi_roundrect_shape_2 = 0x7f02006d;
        public static final int chargescreen_right_aqi_roundrect_shape_5 = 0x7f020070;
        public static final int chargescreen_right_aqi_roundrect_shape_4 = 0x7f02006f;
        public static final int chargescreen_setting_button_normal = 0x7f020073;
        public static final int chargescreen_setting_back_white = 0x7f020072;
        public static final int chargescreen_setting_button_pressed = 0x7f020074;
        /**
         * The six large weather_* drawables take 0x7c to 0x81, ordered by the alphabetical order
         * of their suffixes. The small_weather_* set further down uses the same suffixes in the
         * same order at 0x75 to 0x7a.
         */
        public static final int chargescreen_weather_xue = 0x7f02007f;
        public static final int chargescreen_weather_yu = 0x7f020081;
        public static final int chargescreen_weather_qing = 0x7f02007d;
        public static final int chargescreen_weather_yin = 0x7f020080;
        public static final int chargescreen_weather_wu = 0x7f02007e;
        public static final int chargescreen_weather_mai = 0x7f02007c;
        /**
         * The chargeanimation_dian entries follow 0x40 + n, from dian0 at 0x40 to dian4 at 0x44.
         * dian0 is declared far below the other four.
         */
        public static final int chargescreen_chargeanimation_dian4 = 0x7f020044;
        public static final int chargescreen_chargeanimation_dian1 = 0x7f020041;
        public static final int chargescreen_chargeanimation_dian3 = 0x7f020043;
        public static final int chargescreen_chargeanimation_dian2 = 0x7f020042;
        public static final int chargescreen_center_rocket = 0x7f020035;
        public static final int chargescreen_center_rocket_bg = 0x7f020036;
        public static final int chargescreen_center_tiny_tiny_battery = 0x7f02003e;
        /**
         * The battery_n drawables follow 0x26 + n, so battery_1 is 0x27 and battery_5 is 0x2b.
         */
        public static final int chargescreen_battery_3 = 0x7f020029;
        public static final int chargescreen_battery_5 = 0x7f02002b;
        public static final int chargescreen_battery_4 = 0x7f02002a;
        /**
         * The new_battery_n drawables follow 0x55 + n, for example new_battery_6 = 0x55 + 6 =
         * 0x5b. new_battery_1 to new_battery_5 are declared further down.
         */
        public static final int chargescreen_new_battery_6 = 0x7f02005b;
        public static final int chargescreen_battery_1 = 0x7f020027;
        public static final int chargescreen_battery_2 = 0x7f020028;
        /**
         * The stage drawables pair up in value order: stage1_1 is 0x38, stage1_2 is 0x39, and so
         * on through stage3_2 at 0x3d.
         */
        public static final int chargescreen_center_stage1_1 = 0x7f020038;
        /**
         * Lies outside the main drawable range, whose entries otherwise run from 0x27 to 0x81.
         * test_pendant at 0x389 is the other entry outside it.
         */
        public static final int ic_launcher = 0x7f020105;
        public static final int chargescreen_center_massage_icon = 0x7f02002f;
        public static final int chargescreen_small_weather_mai = 0x7f020075;
        public static final int chargescreen_center_mobilesafe_logo = 0x7f020032;
        public static final int chargescreen_center_message_bg = 0x7f020030;
        public static final int chargescreen_center_message_close_button = 0x7f020031;
        public static final int chargescreen_center_news_guide_gradient_bg = 0x7f020034;
        public static final int chargescreen_small_weather_qing = 0x7f020076;
        public static final int chargescreen_small_weather_wu = 0x7f020077;
        public static final int chargescreen_center_news_guide_arrow = 0x7f020033;
        public static final int chargescreen_new_battery_1 = 0x7f020056;
        public static final int chargescreen_threedot_animation = 0x7f02007b;
        public static final int test_pendant = 0x7f020389;
        public static final int chargescreen_center_small_battery_bg = 0x7f020037;
        public static final int chargescreen_center_battery_bg = 0x7f02002c;
        public static final int chargescreen_center_button_setting_icon = 0x7f02002d;
        public static final int chargescreen_center_button_setting_icon_new = 0x7f02002e;
        public static final int chargescreen_center_stage1_2 = 0x7f020039;
        public static final int chargescreen_center_stage2_1 = 0x7f02003a;
        public static final int chargescreen_center_stage2_2 = 0x7f02003b;
        public static final int chargescreen_center_stage3_1 = 0x7f02003c;
        public static final int chargescreen_center_stage3_2 = 0x7f02003d;
        public static final int chargescreen_center_week_bg = 0x7f02003f;
        public static final int chargescreen_chargeanimation_dian0 = 0x7f020040;
        public static final int chargescreen_ms_battery_background = 0x7f020053;
        public static final int chargescreen_ms_battery_background_new = 0x7f020054;
        public static final int chargescreen_ms_battery_background_small_new = 0x7f020055;
        public static final int chargescreen_new_battery_2 = 0x7f020057;
        public static final int chargescreen_new_battery_3 = 0x7f020058;
        public static final int chargescreen_new_battery_4 = 0x7f020059;
        public static final int chargescreen_new_battery_5 = 0x7f02005a;
        /**
         * The open_news_guide drawables fill 0x5c to 0x6a. text1 to text7 follow 0x63 + n, so
         * text4 is 0x67.
         */
        public static final int chargescreen_open_news_guide_bg = 0x7f02005c;
        public static final int chargescreen_open_news_guide_bluenews = 0x7f02005d;
        public static final int chargescreen_open_news_guide_button = 0x7f02005e;
        public static final int chargescreen_open_news_guide_close = 0x7f02005f;
        public static final int chargescreen_open_news_guide_phone = 0x7f020060;
        public static final int chargescreen_open_news_guide_purplenews = 0x7f020061;
        public static final int chargescreen_open_news_guide_rednews = 0x7f020062;
        public static final int chargescreen_open_news_guide_shadow = 0x7f020063;
        public static final int chargescreen_open_news_guide_text1 = 0x7f020064;
        public static final int chargescreen_open_news_guide_text2 = 0x7f020065;
        public static final int chargescreen_open_news_guide_text3 = 0x7f020066;
        public static final int chargescreen_open_news_guide_text4 = 0x7f020067;
        public static final int chargescreen_open_news_guide_text5 = 0x7f020068;
        public static final int chargescreen_open_news_guide_text6 = 0x7f020069;
        public static final int chargescreen_open_news_guide_text7 = 0x7f02006a;
        public static final int chargescreen_remaintime_roundrect_shape = 0x7f02006b;
        public static final int chargescreen_small_weather_xue = 0x7f020078;
        public static final int chargescreen_small_weather_yin = 0x7f020079;
        public static final int chargescreen_small_weather_yu = 0x7f02007a;
    }

    /**
     * String ids, all with the upper half 0x7f08. The sixteen entries fill 0x7f0801fe to
     * 0x7f08020d with no gaps.
     */
    public static final class StringRes {
        /**
         * The charging_stage_n strings follow 0x1fe + n, and the charging_text_n strings that come
         * after them follow 0x201 + n. For example, stage_3 is 0x201 and text_3 is 0x204.
         */
        public static final int chargescreen_center_charging_stage_1 = 0x7f0801ff;
        public static final int chargescreen_center_charging_stage_2 = 0x7f080200;
        public static final int chargescreen_app_name = 0x7f0801fe;
        public static final int chargescreen_center_charging_stage_3 = 0x7f080201;
        public static final int chargescreen_center_charging_text_1 = 0x7f080202;
        public static final int chargescreen_center_charging_text_2 = 0x7f080203;
        public static final int chargescreen_center_charging_text_3 = 0x7f080204;
        public static final int chargescreen_default_time_text = 0x7f080205;
        /**
         * The first-time guide strings fill 0x206 to 0x20a. Each title has a higher value than the
         * text entries of its own scene.
         */
        public static final int chargescreen_firsttime_guide_scene1_text1 = 0x7f080206;
        public static final int chargescreen_firsttime_guide_scene1_text2 = 0x7f080207;
        public static final int chargescreen_firsttime_guide_scene1_title = 0x7f080208;
        public static final int chargescreen_firsttime_guide_scene2_text1 = 0x7f080209;
        public static final int chargescreen_firsttime_guide_scene2_title = 0x7f08020a;
        /**
         * The three setting item strings take the top three values of the group, 0x20b to 0x20d,
         * in alphabetical order of their suffixes.
         */
        public static final int chargescreen_setting_item_alert = 0x7f08020b;
        public static final int chargescreen_setting_item_news = 0x7f08020c;
        public static final int chargescreen_setting_item_open = 0x7f08020d;
    }

    /**
     * Dimension ids, all with the upper half 0x7f09. The twenty-five entries fill 0x44 to 0x5c
     * with no gaps. Only the first entry, the rocket height, is out of place in the listing: it
     * holds 0x51, between the mask height and the rocket width.
     */
    public static final class DimenRes {
        public static final int chargescreen_center_rocket_height = 0x7f090051;
        public static final int chargescreen_center_battery_margin_top = 0x7f090044;
        public static final int chargescreen_center_battery_remain_text_margin_bottom = 0x7f090045;
        public static final int chargescreen_center_chargingstage_margin_top = 0x7f090046;
        public static final int chargescreen_center_message_height = 0x7f090047;
        public static final int chargescreen_center_message_margin_bottom = 0x7f090048;
        public static final int chargescreen_center_message_margin_lr = 0x7f090049;
        public static final int chargescreen_center_message_margin_top = 0x7f09004a;
        public static final int chargescreen_center_message_title_text_size = 0x7f09004b;
        public static final int chargescreen_center_news_margintop = 0x7f09004c;
        public static final int chargescreen_center_portal_empty_height = 0x7f09004d;
        public static final int chargescreen_center_portal_margin_bottom = 0x7f09004e;
        public static final int chargescreen_center_portal_margin_top = 0x7f09004f;
        public static final int chargescreen_center_portal_mask_height = 0x7f090050;
        public static final int chargescreen_center_rocket_width = 0x7f090052;
        public static final int chargescreen_center_slide_margin_bottom = 0x7f090053;
        public static final int chargescreen_center_small_time_text_size = 0x7f090054;
        /**
         * The three time text ms sizes follow one another at 0x55, 0x56 and 0x57, in the order of
         * their increasingly nested suffixes.
         */
        public static final int chargescreen_center_time_text_ms_size = 0x7f090055;
        public static final int chargescreen_center_time_text_ms_small_size = 0x7f090056;
        public static final int chargescreen_center_time_text_ms_small_small_size = 0x7f090057;
        public static final int chargescreen_center_time_text_size = 0x7f090058;
        public static final int chargescreen_center_titlebar_height = 0x7f090059;
        public static final int chargescreen_center_titlebar_margintop = 0x7f09005a;
        /**
         * The two setting text sizes take the top values of the group, 0x5b and 0x5c.
         */
        public static final int chargescreen_setting_list_text_size = 0x7f09005b;
        public static final int chargescreen_setting_title_text_size = 0x7f09005c;
    }

    /**
     * A single boolean resource id, with the upper half 0x7f05 that no other group uses.
     */
    public static final class BoolRes {
        public static final int alert = 0x7f050000;
    }
}
