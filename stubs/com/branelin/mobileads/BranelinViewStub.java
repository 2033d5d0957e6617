// Stand-in for the Branelin ad SDK (an ad service, not rebuilt here): the banner that a mediation
// adapter creates; it works as BranelinView.
package com.branelin.mobileads;

import android.content.Context;

public class BranelinViewStub extends BranelinView {
    public BranelinViewStub(Context context) {
        super(context);
    }
}
