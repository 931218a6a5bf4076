package com.selvator.lock.utils;

import java.util.UUID;

public class FileUtils {

    /**
     * A new unique name for a photo file.
     */
    public static String getFileName() {
        return "IMG_" + UUID.randomUUID() + ".jpg";
    }
}
