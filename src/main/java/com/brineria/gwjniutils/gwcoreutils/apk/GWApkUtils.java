/*
 * Reads information about the running app and the device: manifest meta-data strings, the
 * installed package list, the app's APK path, and raw bytes from its assets or from entries inside
 * its own APK file. Loading the class runs a static initializer that calls
 * NDKUtils.loadLibraryByName("gwcore") before any static method, several of them native, can run.
 * execSetContext stores an Activity in a static field that execApplicationQuit later finishes, so
 * the context must be set first for quitting to close it. The manifest and byte readers report the
 * failures they catch by returning null or the supplied default.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GWApkUtils {
    static 
    {
        // Basic loading.
        NDKUtils.loadLibraryByName("gwcore");
    }

    /**
     * Holds the last Activity passed to execSetContext and stays null until then;
     * execApplicationQuit finishes it only when it is set.
     */
    private static Activity currentActivity;

    public static String GetManifestInfo(Activity oriActivity, String key)    {
        return GetManifestInfo(oriActivity, key, "");
    }

    /**
     * A missing key yields defaultValue through Bundle.getString, and any exception also yields
     * defaultValue, for example the NullPointerException thrown when the app declares no meta-data
     * bundle.
     */
    public static String GetManifestInfo(Activity oriActivity, String key, String defaultValue)    {
        try {
            Context ctx		= oriActivity.getApplicationContext();
            PackageManager mg = ctx.getPackageManager();
            ApplicationInfo appinfo = mg.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            String result = appinfo.metaData.getString(key, defaultValue);

            // A leading "string:" prefix is matched in any letter case and stripped, so
            // "String:abc" becomes "abc" while "abc" comes back unchanged.
            if(result.toLowerCase().startsWith("string:"))
            {
                result = result.substring("string:".length());
            }

            return result;
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static native String nativeGetSignature(Context c);
    public static native int execAddonVerify(byte[] param, int paramSize, byte[] fucData, int fucDataLen);

    public static void execSetContext(Activity c) {
        currentActivity = c;
        nativeSetContext(c);
    }

    public static void execApplicationQuit() {
        if (currentActivity != null) {
            currentActivity.finish();
        }

        nativeExecApplicationQuit();
    }

    private static native void nativeSetContext(Activity c);
    private static native void nativeExecApplicationQuit();

    /// <summary>
    /// 기기에서 설치된 모든 패키지를 얻는다.
    /// </summary>
    public static List<ApplicationInfo> getInstalledAPKList(Context ctx) {
        PackageManager manager	= ctx.getPackageManager();

        List<ApplicationInfo> results = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        return results;
    }

    /**
     * Walks the whole installed list and compares lowercased names, so a name that differs only in
     * letter case still counts as installed.
     */
    public static boolean isAppOnDevice(Context ctx, String packageName) {
        List<ApplicationInfo> results = getInstalledAPKList(ctx);

        boolean installedOnDevice = false;
        for (ApplicationInfo r : results) {
            if(r.packageName.toLowerCase().equals(packageName.toLowerCase()) == true) {
                installedOnDevice = true;
                break;
            }
        }
        return installedOnDevice;
    }

    /// <summary>
    /// 자신의 APK 경로를 얻는다
    /// </summary>
    public static String getAPKSelfPath(Context ctx) {
        if(ctx == null)
        {
            return null;
        }

        ApplicationInfo appinfo = ctx.getApplicationInfo();
        return appinfo.sourceDir;
    }

    /// <summary>
    /// asset 경로에 있는 파일을 추출한다
    /// </summary>
    public static byte[] getDataFromAssets(Context ctx, String fileNameWithExt)
    {
        if(ctx == null)
        {
            return null;
        }

        try
        {
            Resources res = ctx.getResources();
            AssetManager asset=res.getAssets();
            InputStream istr = asset.open(fileNameWithExt);

            int len = 0;
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies the asset in reads of up to 1024 bytes until read returns -1, so the whole
            // file ends up in memory; any exception prints its stack trace and returns null.
            while((len = istr.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            istr.close();
            return outSteam.toByteArray();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /// <summary>
    /// 자신의 APK에서 이름이 주어진 문자열로 시작하는 첫 데이터 파일을 추출한다.
    /// </summary>
    public static byte[] getDataFromAPK(Context ctx, String fileNameWithExt) {
        return getDataFromAPK(ctx, fileNameWithExt, -1);
    }

    /**
     * Reads the start of the first entry whose name begins with "classes.dex"; as traced in the
     * three-argument overload, the result can run past 5 * 1024 bytes.
     */
    public static byte[] getDexFromAPK(Context ctx) {
        return getDataFromAPK(ctx, "classes.dex", 5 * 1024);
    }

    /**
     * Scans the APK's ZIP entries in order and copies only the first entry whose name starts with
     * fileNameWithExt; it returns null for a null ctx, when no entry matches, or on an
     * IOException.
     */
    public static byte[] getDataFromAPK(Context ctx, String fileNameWithExt, int max_length) {
        if(ctx == null)
        {
            return null;
        }

        ApplicationInfo appinfo = ctx.getApplicationInfo();
        String sourcedir = appinfo.sourceDir;
        ZipFile zipFile = null;

        byte[] dexByteP = null;
        try {
            zipFile = new ZipFile(sourcedir);
            Enumeration<?> e = zipFile.entries();
            while(e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String name = entry.getName();
                if(name.startsWith(fileNameWithExt))
                {
                    ByteArrayOutputStream bufferdMs = new ByteArrayOutputStream();
                    BufferedInputStream bufferedStream = new BufferedInputStream(zipFile.getInputStream(entry));

                    int offset = 0;
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    // Only -1 means no limit; any other value takes the capped loop, and 0 or a
                    // negative value keeps just the first read.
                    if(max_length == -1)
                    {
                        while ((len = bufferedStream.read(buffer)) != -1) {
                            bufferdMs.write(buffer, 0, len);
                        }
                    }
                    else
                    {
                        // Stops once more than max_length bytes have been copied
                        while ((len = bufferedStream.read(buffer)) != -1) {
                            bufferdMs.write(buffer, 0, len);
                            offset += len;
                            // The check runs after each write, so up to 1024 bytes past max_length
                            // can be kept: with max_length 5120 and full 1024-byte reads, offset
                            // is 5120 after five reads and passes the check, and the sixth read
                            // ends the loop at 6144 bytes.
                            if(offset > max_length)
                            {
                                break;
                            }
                        }
                    }

                    dexByteP = bufferdMs.toByteArray();
                    break;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Runs both on the normal path and after the early null return, and ignores a failing
            // close.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return dexByteP;
    }
}
