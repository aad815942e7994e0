/*
 * Provides file helpers for the folder named by AppConstants.APP_FOLDER_PATH. They check that
 * external storage is writable and has room, build paths to files in that folder, list it, and
 * delete file trees. Each path builder first tries to create the folder if it is not already a
 * directory.
 */
package com.belneren.texttospeech.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.belneren.texttospeech.menu.AppConstants;

import java.io.File;
import java.util.ArrayList;

public class StorageUtils {

    /**
     * True only for MEDIA_MOUNTED. A read-only mount or any other state gives false, because both
     * flags must be true.
     */
    public static boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    public static String getWavPath(String title) {
        ensureDirectory(AppConstants.APP_FOLDER_PATH);
        return new StringBuilder(AppConstants.APP_FOLDER_PATH)
                .append("/")
                .append(title)
                .append(".wav").toString();
    }

    /**
     * Returns bare names, not paths, in the order File.list gives them. The list is empty when the
     * folder is missing, is not a directory, is empty or cannot be listed.
     */
    public static ArrayList<String> listFileNames() {
        ArrayList<String> fileNames = new ArrayList<String>();
        File mFile = new File(AppConstants.APP_FOLDER_PATH);
        if (mFile.isDirectory()) {
            String[] names = mFile.list();
            if (names != null && names.length > 0) {
                int length = names.length;
                for (int i = 0; i < length; i++) {
                    fileNames.add(names[i]);
                }
            } else {
                fileNames.clear();
            }
        }
        return fileNames;
    }

    /**
     * Like getWavPath, but appends the name as given, with no extension added.
     */
    public static String getFilePath(String fileName) {
        ensureDirectory(AppConstants.APP_FOLDER_PATH);
        return new StringBuilder(AppConstants.APP_FOLDER_PATH)
                .append("/")
                .append(fileName).toString();
    }

    /**
     * Builds the same name as getWavPath, except the folder is first resolved to an absolute path,
     * so a relative APP_FOLDER_PATH is made absolute against the process working directory.
     */
    public static String getAbsoluteWavPath(String title) {
        ensureDirectory(AppConstants.APP_FOLDER_PATH);
        File mFile = new File(AppConstants.APP_FOLDER_PATH);
        return new StringBuilder(mFile.getAbsolutePath())
                .append("/")
                .append(title)
                .append(".wav").toString();
    }

    // Free space counted in units of 10 MB
    public static boolean hasEnoughSpace() {
        long avail = 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        stat.restat(Environment.getExternalStorageDirectory().getPath());
        // The long getters exist from API 18. On older versions the int getters are cast to long
        // before multiplying, so the byte product does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            avail = stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
                    / 10485760L;
        } else {
            avail = (long) stat.getBlockSize() * stat.getAvailableBlocks()
                    / 10485760L;
        }
        // Integer division drops partial units, so true needs at least 20 MiB free. For example,
        // 25 MiB gives 2 and passes, while 19 MiB gives 1 and fails.
        return avail > 1;
    }

    /**
     * Deletes children depth first, then the entry itself. It stops at the first failure and
     * returns false, leaving entries already deleted gone. An unlistable directory also returns
     * false. For a plain file or a missing path, the result is just file.delete().
     */
    public static boolean deleteRecursive(String path){
        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children == null)
                return false;
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(file + "/" + children[i]);
                if (!success)
                    return false;
            }
        }
        return file.delete();
    }

    /**
     * Creates the folder, along with any missing parents, when the path is not already a
     * directory.
     */
    private static void ensureDirectory(String folderPath) {
        File f = new File(folderPath);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
