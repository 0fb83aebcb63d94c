/** Stand-in for the Muzei API MuzeiArtSource: handles the next-artwork command synchronously and keeps the published artwork. */
package com.google.android.apps.muzei.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class MuzeiArtSource extends Service {
    public static final String ACTION_HANDLE_COMMAND = "com.google.android.apps.muzei.api.action.HANDLE_COMMAND";
    public static final String EXTRA_COMMAND_ID = "com.google.android.apps.muzei.api.extra.COMMAND_ID";
    public static final int BUILTIN_COMMAND_ID_NEXT_ARTWORK = 1001;
    private static Artwork cur;

    protected abstract void onUpdate(int reason);

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Calls onUpdate at once on this thread and drops other ids; Muzei's queues commands on a
        // worker thread.
        if (i != null && ACTION_HANDLE_COMMAND.equals(i.getAction())) {
            int id = i.getIntExtra(EXTRA_COMMAND_ID, 0);
            if (id == BUILTIN_COMMAND_ID_NEXT_ARTWORK) onUpdate(id);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent i) { return null; }
    protected final void publishArtwork(Artwork a) { cur = a; }
    protected final Artwork getCurrentArtwork() { return cur; }
    public static Artwork current() { return cur; }
}
