package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * The face's toggle that hides the hands; set by a touch on the watch, never on the phone.
 */
public class InteractiveAreaToggle extends InteractiveArea {

    /**
     * Starts false, and nothing here sets it, so on the phone the hands always show.
     */
    private boolean mToggled = false;

    public InteractiveAreaToggle(Context context, String keyName) {
        super(context, keyName);
    }

    public boolean get() {
        return mToggled;
    }
}
