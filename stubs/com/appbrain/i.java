// Stand-in for the AppBrain SDK: an interstitial builder; no ad server here, nothing is ever shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class i {

    private b_2 placement;

    private i() {
    }

    /** Creates a builder. */
    public static i f() {
        return new i();
    }

    /** Sets the placement. */
    public i j(b_2 placement) {
        this.placement = placement;
        return this;
    }

    /** Ties the interstitial to an activity (nothing to do here). */
    public i m(Activity activity) {
        return this;
    }

    /** Preloads the interstitial (there is nothing to load). */
    public i i(Context context) {
        return this;
    }

    /** Shows the interstitial: nothing is shown, returns false. */
    public boolean p(Context context) {
        return false;
    }
}
