/*
 * Supplies a persistent random UUID identifier, mirrored in a file under the app's private files
 * directory and, when storage permissions are granted, in a per-client file on external storage.
 * init must run before getUID, because init assigns the mSp field that getUID dereferences
 * whenever a cache file field is set. getUID prefers the external copy, then the internal one, and
 * copies whichever it finds to the other location. It only generates a new UUID when both come
 * back empty.
 */
package com.xd.cn.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    /**
     * Serves as the directory name under both storage roots and as the name passed to SP.getSP.
     */
    private static final String TAG = ".tds_" + GUIDHelper.class.getSimpleName();
    private File mInternalCacheFile;
    private File mExternalCacheFile;
    private SP mSp;
    private static final String GUID_KEY = "GUID";

    /**
     * A repeat call returns early when mSp is already set and either the external file (checked
     * only while permissions are granted) or the internal file still exists; otherwise both files
     * are set up again.
     */
    public void init(Context context, String clientID) {
        if (mSp != null) {
            if (checkWriteReadPermission(context)) {
                if (mExternalCacheFile != null && mExternalCacheFile.exists()) {
                    return;
                }
            }

            if (mInternalCacheFile != null && mInternalCacheFile.exists()) {
                return;
            }
        }
        mSp = SP.getSP(GUIDHelper.TAG);
        initInternalFile(context);
        initExternalFile(context, clientID);
    }

    private boolean checkWriteReadPermission(Context context) {
        // Runtime permission grants exist only from Android M onward; older versions grant storage
        // permissions at install time, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private void initInternalFile(Context context) {
        // Builds <filesDir>/.tds_GUIDHelper/GUID. The field is assigned before createNewFile, so
        // it stays set even if creation fails; a later read of the missing file just logs the
        // IOException and yields null.
        String internalFileDirPath = context.getFilesDir() + File.separator + TAG;
        try {
            File dirFile = new File(internalFileDirPath);
            if (dirFile.exists() || dirFile.mkdirs()) {
                mInternalCacheFile = new File(internalFileDirPath + File.separator + GUID_KEY);
                if (mInternalCacheFile.exists() || mInternalCacheFile.createNewFile()) {
                    TDSLogger.i("GUID internal file create success.");
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private void initExternalFile(Context context, String clientID) {
        if (checkWriteReadPermission(context)) {
            String externalFileDirPath = Environment.getExternalStorageDirectory() + File.separator + TAG;
            try {
                File dirFile = new File(externalFileDirPath);
                if (dirFile.exists() || dirFile.mkdirs()) {
                    // The file name carries the client ID, e.g. clientID "abc" gives GUID_abc, so
                    // each client keeps its own file in the shared directory.
                    mExternalCacheFile = new File(externalFileDirPath + File.separator + GUID_KEY + "_" + clientID);
                    if (mExternalCacheFile.exists() || mExternalCacheFile.createNewFile()) {
                        TDSLogger.i("GUID external file create success.");
                    }
                }
            } catch (Exception e) {
                TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            TDSLogger.i("No write and read storage permission!");
        }
    }

    public String getUID() {
        String uid = "";
        if (mExternalCacheFile != null) {
            // The external file's first line is passed as the second argument to mSp.getString.
            uid = mSp.getString(GUID_KEY, readGUIDFromFile(mExternalCacheFile.getAbsolutePath()));
        }

        // A non-empty external value wins and is written into the internal file so both locations
        // hold the same GUID.
        if (!TextUtils.isEmpty(uid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), uid);
            }
            return uid;
        }
        String internalGuid = "";
        if (mInternalCacheFile != null) {
            internalGuid = mSp.getString(GUID_KEY, readGUIDFromFile(mInternalCacheFile.getAbsolutePath()));
        }

        if (!TextUtils.isEmpty(internalGuid)) {
            if (mExternalCacheFile != null) {
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), internalGuid);

            }
            return internalGuid;
        }

        // Reached when neither location yields a non-empty value, including when init never ran
        // and both file fields are null; the new UUID is written to whichever files are set.
        String newUid = UUID.randomUUID().toString();

        if (mExternalCacheFile != null) {
            writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), newUid);
        }

        if (mInternalCacheFile != null) {
            writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), newUid);
        }
        return newUid;
    }


    /**
     * Returns only the first line, or null when the file is missing, unreadable or empty; getUID's
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String readGUIDFromFile( String path) {
        String uid = null;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
            uid = bufferedReader.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }

        return uid;
    }

    private void writeGUIDToFile(String path, String uid) {
        // FileWriter(path) truncates existing content, so the file ends up holding just the GUID
        // with no trailing newline.
        try (FileWriter fileWriter = new FileWriter(path)){
            fileWriter.write(uid);
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
    }


}
