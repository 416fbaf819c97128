package com.pack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pack a pack screen shows, read from the appApi.get_pack answer (its first row). Like
 * BizInfo and BizInfo.BizProperty, the values are kept in the static PackProperty, so the about
 * page reads what the app list loaded. Until a pack is loaded they hold the app's own font, a
 * black label colour and empty texts.
 */
public class PackInfo {

    public void fillData(ArrayList<HashMap<String, Object>> response, Activity activity) {
        HashMap<String, Object> pack = response.get(0);
        PackProperty.pack_label = text(pack, "pack_label", "");
        PackProperty.pack_label_color = text(pack, "pack_label_color", PackProperty.DEFAULT_COLOR);
        PackProperty.pack_font = text(pack, "pack_font", PackProperty.DEFAULT_FONT);
        PackProperty.pack_menu_1 = text(pack, "pack_menu_1", "");
        PackProperty.pack_about_text = text(pack, "pack_about_text", "");
    }

    private static String text(HashMap<String, Object> pack, String key, String empty) {
        Object value = pack.get(key);
        return value == null || value.toString().isEmpty() ? empty : value.toString();
    }

    public static class PackProperty {

        static final String DEFAULT_FONT = "avantgargotitctregular.ttf";
        static final String DEFAULT_COLOR = "#000000";

        private static String pack_label = "";
        private static String pack_label_color = DEFAULT_COLOR;
        private static String pack_font = DEFAULT_FONT;
        private static String pack_menu_1 = "";
        private static String pack_about_text = "";

        /** The pack's title, shown over its app list. */
        public static String get_pack_label() {
            return pack_label;
        }

        /** Colour of the pack's labels, as Color.parseColor reads it. */
        public static String get_pack_label_color() {
            return pack_label_color;
        }

        /** File name of the pack's font under assets/fonts/. */
        public static String get_pack_font() {
            return pack_font;
        }

        /** First entry of the pack menu: the about page and its header. */
        public static String get_pack_menu_1() {
            return pack_menu_1;
        }

        /** The about page, as HTML. */
        public static String get_pack_about_text() {
            return pack_about_text;
        }
    }
}
