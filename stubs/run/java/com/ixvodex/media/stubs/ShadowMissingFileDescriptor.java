// Stand-in fix for the host (Robolectric), for runs and tests only: its ParcelFileDescriptor.open makes the
// descriptor, CloseGuard and all, before it finds the file missing, so each failed open (Glide trying a song's
// missing art) leaks a guard and MainActivityNew's StrictMode penaltyDeath ends the process at a later GC. This
// refuses a missing file first, as the platform does. Registered in src/test/resources/robolectric.properties.
package com.ixvodex.media.stubs;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

@Implements(ParcelFileDescriptor.class)
public class ShadowMissingFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
        if ((mode & ParcelFileDescriptor.MODE_CREATE) == 0 && !file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return ShadowParcelFileDescriptor.open(file, mode);
    }
}
