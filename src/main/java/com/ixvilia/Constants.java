/*
 * Holds the update package path, set by SdkCore.init and read by UpdateManager.
 */
package com.ixvilia;

public class Constants {
    public static String apkFilePath;
}
