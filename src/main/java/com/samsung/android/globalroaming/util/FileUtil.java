package com.samsung.android.globalroaming.util;

import java.io.File;

/**
 * Folders for the banner zip download and its unpacked files, in the app's files folder.
 */
public class FileUtil {

    public static String getBannerZipFileTmpDirectory() {
        return new File(CommonUtilsEnv.app.getFilesDir(), "banner_tmp").getAbsolutePath();
    }

    public static String getBannerFileDirectory() {
        return new File(CommonUtilsEnv.app.getFilesDir(), "banner").getAbsolutePath();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getAbsolutePath());
            }
        }
        return file.delete();
    }

    public static boolean creatFolder(String path) {
        return new File(path).mkdirs();
    }
}
