package ddt.ultra.icon.pack.core.icon;

public final class IconState {
    /** A launcher asked for an icon: a tap on an icon returns it instead of showing it. */
    public static boolean pending;
    /** True while IconLoadTask reads the icons. */
    public static boolean showLoading;
}
