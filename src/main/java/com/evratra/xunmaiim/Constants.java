/*
 * Keeps fixed version and flag values as Strings, not numbers.
 */
package com.evratra.xunmaiim;

public class Constants {
    public static final String VERSION = "14";//版本号
    public static final String RED_VERSION = "1";
    public static final String DEVICE_INFO = "1";
}
