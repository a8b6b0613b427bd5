// Stand-in for a process of its own, for runs and tests only (named in robolectric.properties): Robolectric runs every
// test of a run in one process, so the databases an earlier test left open (as a process leaves them) and the file
// descriptors its own ParcelFileDescriptor.open makes for missing files are collected during a later test, and the
// process kill that MainActivityNew's StrictMode asks for would end the whole run. Violations are still logged.
package com.ixvodex.media.stubs;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(StrictMode.VmPolicy.Builder.class)
public class ShadowNoPenaltyDeath {
    @RealObject
    private StrictMode.VmPolicy.Builder builder;

    @Implementation
    protected StrictMode.VmPolicy.Builder penaltyDeath() {
        return builder;
    }
}
