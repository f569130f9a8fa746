package com.torvetra.android.tvme.constants;

/**
 * 统计事件编号
 */
public class StatisticConstants {
    /**
     * 10000 LOGIN
     */

    /**
     * SINA LOGIN
     */
    public static final String EVENT_LOGIN_SINA = "10010";

    /**
     * TX LOGIN
     */
    public static final String EVENT_LOGIN_TX = "10011";
    /**
     * phone login
     */
    public static final String EVENT_LOGIN_PHONE = "10001";

    /**
     * phone code
     */
    public static final String EVENT_PHONE_CODE = "10002";

    /**
     * phone register
     */
    public static final String EVENT_REGISTER_PHONE = "10003";

    // 10020 Share

    /**
     * SINA Share
     */
    public static final String EVENT_SHARE_SINA = "10021";

    /**
     * TX Share
     */
    public static final String EVENT_SHARE_TX = "10022";

    /**
     * EVENT_MENU_HOME MENU
     */
    public static final String EVENT_MENU_HOME = "11001";

    /**
     * EVENT_MENU_TV
     */
    public static final String EVENT_MENU_TV = "11002";

    /**
     * EVENT_MENU_HOTTV
     */
    public static final String EVENT_MENU_HOTTV = "11003";

    /**
     * EVENT_MENU_MOVIE
     */
    public static final String EVENT_MENU_MOVIE = "11004";

    /**
     * EVENT_MENU_STAR
     */
    public static final String EVENT_MENU_STAR = "11005";

    /**
     * EVENT_MENU_FRIENDS
     */
    public static final String EVENT_MENU_FRIENDS = "11006";

    /**
     * EVENT_MENU_FAVORITES
     */
    public static final String EVENT_MENU_FAVORITES = "11007";

    /**
     * EVENT_MENU_HISTORY
     */
    public static final String EVENT_MENU_HISTORY = "11008";

    /**
     * EVENT_MENU_RESERVA
     */
    public static final String EVENT_MENU_RESERVA = "11009";

    /**
     * EVENT_MENU_LOGIN
     */
    public static final String EVENT_MENU_LOGIN = "11010";

    /**
     * EVENT_MENU_SETTINGS
     */
    public static final String EVENT_MENU_SETTINGS = "11011";

}
