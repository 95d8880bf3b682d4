package ng.echurch.mobile.android_eng.misc;

/**
 * TOP reloads a list from its first page; BELOW adds the next page under it.
 */
public enum LoadSide {
    TOP,
    BELOW
}
