/*
 * Reads and deletes a crash log file named crash_log.ini. CrashFiles chooses its location from the
 * API level, the target SDK and a storage-permission check. Both public methods build a
 * CrashFiles, call invoke() to fill in the directory and the file, and then act only while
 * external storage reports MEDIA_MOUNTED.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TwCrashHandlerInfoUtils {
    /**
     * 获取保存的错误信息
     */
    public static String getCrashHandlerInfo(Context context) {
        // Stays null when storage is not mounted, when the directory or file is missing, or when
        // reading fails. Otherwise it holds the whole file.
        String errorInfo = null;
        BufferedReader br = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CrashFiles crashFiles = new CrashFiles(context).invoke();
            File dirfile = crashFiles.getDirFile();
            File outfile = crashFiles.getOutFile();
            // A missing directory is created and null is returned, since no log can exist in it
            // yet.
            if (!dirfile.exists()) {
                dirfile.mkdirs();
            } else {
                if (!outfile.exists()) {
                } else {
                    FileReader fr;
                    try {
                        fr = new FileReader(outfile);
                        br = new BufferedReader(fr);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            // readLine strips line terminators, so each line gets its break back.
                            sb.append(line).append("\n");
                        }
                        errorInfo = sb.toString();
                        br.close();
                    } catch (Exception e) {
                        // A read error discards any partial content.
                        errorInfo = null;
                    }
                }
            }
        }
        return errorInfo;
    }

    /**
     * 删除保存的错误信息
     */
    public static void delCrashHandlerInfo(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CrashFiles crashFiles = new CrashFiles(context).invoke();
            File dirfile = crashFiles.getDirFile();
            File outfile = crashFiles.getOutFile();
            // Only the file is deleted. The directory is left in place.
            if (dirfile.exists() && outfile.exists()) {
                outfile.delete();
            }
        }
    }

    /**
     * Holds the two paths computed by invoke(). Both getters return null until invoke() has run.
     */
    private static class CrashFiles {
        private final Context context;
        private File dirFile;
        private File outFile;

        CrashFiles(Context context) {
            this.context = context;
        }

        File getDirFile() {
            return dirFile;
        }

        File getOutFile() {
            return outFile;
        }

        public CrashFiles invoke() {
            String twCrashHandlerInfoName = "/crash_log.ini";
            // The path under the external storage root is used only when the device runs Q or
            // lower, the app targets below Q, and checkNeedStoragePermissionState returns false.
            // Every other case uses an app-owned directory.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                    //权限判断不可用,使用低版本,存储失败,需要进行判断
                    && !CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context)) { //权限不可用
                String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
                dirFile = new File(filename);
                outFile = new File(filename + twCrashHandlerInfoName);
            } else {
                // From KitKat on, the app's external Documents directory is used. Below KitKat,
                // the internal files directory is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    dirFile = context.getFilesDir();
                }
                // The file name carries its own leading slash, so it is appended directly to the
                // directory path.
                outFile = new File(dirFile.getPath() + twCrashHandlerInfoName);
            }
            return this;
        }
    }
}
