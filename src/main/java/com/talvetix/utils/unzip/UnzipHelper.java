package com.talvetix.utils.unzip;

import java.io.File;

/**
 * Unzips a file into a folder with UnZip and reports success instead of throwing.
 */
public class UnzipHelper {

    public static boolean unzip(File zippedFile, File dir) {
        try {
            new UnZip().unzip(zippedFile, dir);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
