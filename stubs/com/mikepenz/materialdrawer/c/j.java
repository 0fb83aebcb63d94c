/** Stand-in for the shrunk MaterialDrawer profile: a name shown in the account header. */
package com.mikepenz.materialdrawer.c;

public class j {
    private String name;
    private boolean noImage;

    public j a(String name) { this.name = name; return this; }

    /** No profile image (the only kind this stand-in draws). */
    public j m() { noImage = true; return this; }
    public String name() { return name; }
}
