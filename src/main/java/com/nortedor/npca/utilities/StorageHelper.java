package com.nortedor.npca.utilities;

import android.os.Environment;

public class StorageHelper {
    /**
     * Where downloaded videos are kept, ending in a separator.
     */
    public String getVideoDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/NPCA/Videos/";
    }
}
