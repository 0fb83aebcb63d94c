/** Stand-in for the shrunk MaterialDialogs Theme name the app uses: light/dark constants. */
package com.afollestad.materialdialogs;

public class h {
    public static final int a = 0;
    public static final int b = 1;
}
