/*
 * Maps the theme id strings "0" to "10" to four kinds of Android resource: a style, an accent
 * colour, a button background selector and a round background. A static block fills the four
 * tables once, keyed by the ThemeUtilDefaults constants. Each getter looks up its table and falls
 * back to a fixed resource for an unknown or null id. Callers such as the message screen pass a
 * profile's theme id and resolve the returned resource themselves.
 */
package ng.echurch.mobile.android.misc;

import java.util.HashMap;

import ng.echurch.mobile.android.R;

public class ThemeUtil {
    private static HashMap<String, Integer> themeData = new HashMap<>();
    private static HashMap<String, Integer> resColorData = new HashMap<>();
    private static HashMap<String, Integer> drawablesData = new HashMap<>();
    private static HashMap<String, Integer> roundButtonData = new HashMap<>();

    static {
        // Adding a theme needs a new ThemeUtilDefaults id and a put in each of the four tables; a
        // table without that id gives the theme its fallback.
        themeData.put(ThemeUtilDefaults.DEFAULT_THEME, R.style.BaseEchurchTheme);
        themeData.put(ThemeUtilDefaults.SLATE_BLUE, R.style.ThemeSlateBlue);
        themeData.put(ThemeUtilDefaults.DARK_VIOLET, R.style.ThemeDarkViolet);
        themeData.put(ThemeUtilDefaults.PURPLE, R.style.ThemePurple);
        themeData.put(ThemeUtilDefaults.MEDIUM_BLUE, R.style.ThemeMediumBlue);
        themeData.put(ThemeUtilDefaults.ROYAL_BLUE, R.style.ThemeRoyalBlue);
        themeData.put(ThemeUtilDefaults.INDIGO, R.style.ThemeIndigo);
        themeData.put(ThemeUtilDefaults.GREEN, R.style.ThemeGreen);
        themeData.put(ThemeUtilDefaults.ORANGE_RED, R.style.ThemeOrangeRed);
        themeData.put(ThemeUtilDefaults.ECHURCH_DEFAULT, R.style.ThemeEcDefault);
        themeData.put(ThemeUtilDefaults.MAROON, R.style.ThemeMaroon);

        // colors for widgets
        resColorData.put(ThemeUtilDefaults.DEFAULT_THEME, R.color.actionBar);
        resColorData.put(ThemeUtilDefaults.SLATE_BLUE, R.color.slateBlue);
        resColorData.put(ThemeUtilDefaults.DARK_VIOLET, R.color.darkViolet);
        resColorData.put(ThemeUtilDefaults.PURPLE, R.color.purple);
        resColorData.put(ThemeUtilDefaults.MEDIUM_BLUE, R.color.mediumBlue);
        resColorData.put(ThemeUtilDefaults.ROYAL_BLUE, R.color.royalBlue);
        resColorData.put(ThemeUtilDefaults.INDIGO, R.color.indigo);
        resColorData.put(ThemeUtilDefaults.GREEN, R.color.green);
        resColorData.put(ThemeUtilDefaults.ORANGE_RED, R.color.orangeRed);
        resColorData.put(ThemeUtilDefaults.ECHURCH_DEFAULT, R.color.ecDefault);
        resColorData.put(ThemeUtilDefaults.MAROON, R.color.maroon);

        // backgrounds for widgets
        drawablesData.put(ThemeUtilDefaults.DEFAULT_THEME, R.drawable.button_selector);
        drawablesData.put(ThemeUtilDefaults.SLATE_BLUE, R.drawable.button_two_selector);
        drawablesData.put(ThemeUtilDefaults.DARK_VIOLET, R.drawable.button_three_selector);
        drawablesData.put(ThemeUtilDefaults.PURPLE, R.drawable.button_four_selector);
        drawablesData.put(ThemeUtilDefaults.MEDIUM_BLUE, R.drawable.button_five_selector);
        drawablesData.put(ThemeUtilDefaults.ROYAL_BLUE, R.drawable.button_six_selector);
        drawablesData.put(ThemeUtilDefaults.INDIGO, R.drawable.button_seven_selector);
        drawablesData.put(ThemeUtilDefaults.GREEN, R.drawable.button_eight_selector);
        drawablesData.put(ThemeUtilDefaults.ORANGE_RED, R.drawable.button_nine_selector);
        drawablesData.put(ThemeUtilDefaults.ECHURCH_DEFAULT, R.drawable.button_ten_selector);
        drawablesData.put(ThemeUtilDefaults.MAROON, R.drawable.button_eleven_selector);

        // rounded backgrounds for widgets
        roundButtonData.put(ThemeUtilDefaults.DEFAULT_THEME, R.drawable.circle_bg);
        roundButtonData.put(ThemeUtilDefaults.SLATE_BLUE, R.drawable.circle_bg_2);
        roundButtonData.put(ThemeUtilDefaults.DARK_VIOLET, R.drawable.circle_bg_3);
        roundButtonData.put(ThemeUtilDefaults.PURPLE, R.drawable.circle_bg_4);
        roundButtonData.put(ThemeUtilDefaults.MEDIUM_BLUE, R.drawable.circle_bg_5);
        roundButtonData.put(ThemeUtilDefaults.ROYAL_BLUE, R.drawable.circle_bg_6);
        roundButtonData.put(ThemeUtilDefaults.INDIGO, R.drawable.circle_bg_7);
        roundButtonData.put(ThemeUtilDefaults.GREEN, R.drawable.circle_bg_8);
        roundButtonData.put(ThemeUtilDefaults.ORANGE_RED, R.drawable.circle_bg_9);
        roundButtonData.put(ThemeUtilDefaults.ECHURCH_DEFAULT, R.drawable.circle_bg_10);
        roundButtonData.put(ThemeUtilDefaults.MAROON, R.drawable.circle_bg_11);
    }

    /**
     * Returns a colour resource id, not a colour, so callers still pass it to getColor. HashMap
     * accepts a null key, so a null or unknown id such as "11" yields ecDefault, the colour theme
     * "9" maps to.
     */
    public static Integer getColorRes(String theme_id) {
        Integer res = resColorData.get(theme_id);
        return res == null ? R.color.ecDefault : res;
    }

    /**
     * An unknown id falls back to ThemeEcDefault, which is theme "9", not the BaseEchurchTheme of
     * "0".
     */
    public static Integer getTheme(String theme) {
        Integer res = themeData.get(theme);

        return res == null ? R.style.ThemeEcDefault : res;
    }

    /**
     * The fallback button_ten_selector is theme "9"'s entry.
     */
    public static Integer getDrawableBackground(String theme){
        Integer res = drawablesData.get(theme);
        return res == null ? R.drawable.button_ten_selector : res;
    }
    
    /**
     * The fallback circle_bg is theme "0"'s entry, unlike the other getters, whose fallbacks are
     * theme "9"'s.
     */
    public static Integer getCircleBg(String theme) {
        Integer res = roundButtonData.get(theme);
        return res == null ? R.drawable.circle_bg : res;
    }

    /**
     * Integer.toHexString gives the unsigned hex of all 32 bits with alpha first and no leading
     * zeros. An opaque 0xFF3F51B5 becomes #ff3f51b5, while 0x05FF0000 becomes #5ff0000, which has
     * seven digits.
     */
    public static String getColorHex(int colorInt){
        return "#" + Integer.toHexString(colorInt);
    }

    /**
     * Ids are compared as strings, so "07" or " 7" would not match GREEN and would get each
     * getter's fallback.
     */
    public static class ThemeUtilDefaults{
        public static final String DEFAULT_THEME = "0";
        public static final String SLATE_BLUE = "1";
        public static final String DARK_VIOLET = "2";
        public static final String PURPLE = "3";
        public static final String MEDIUM_BLUE = "4";
        public static final String ROYAL_BLUE = "5";
        public static final String INDIGO = "6";
        public static final String GREEN = "7";
        public static final String ORANGE_RED = "8";
        public static final String ECHURCH_DEFAULT = "9";
        public static final String MAROON = "10";
    }
}
