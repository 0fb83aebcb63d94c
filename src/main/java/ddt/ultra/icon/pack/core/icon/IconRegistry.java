package ddt.ultra.icon.pack.core.icon;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The icons of res/xml/drawable.xml, as IconLoadTask read them.
 */
public final class IconRegistry {
    public static IconLoadTask loadTask;
    /** Every icon's name and drawable id, in the file's order. */
    public static LinkedHashMap<String, Integer> icons = new LinkedHashMap<>();
    /** Each category's title and its icon names. */
    public static LinkedHashMap<String, ArrayList<String>> categories = new LinkedHashMap<>();
}
