package ddt.ultra.icon.pack;

import com.mikepenz.materialdrawer.c_2;

/**
 * Keeps the MainActivity it was created with for its c_2.c role.
 */
final class MainActivity$4 implements c_2.c {
    final MainActivity mainActivity;

    MainActivity$4(MainActivity activity) {
        this.mainActivity = activity;
    }
}
