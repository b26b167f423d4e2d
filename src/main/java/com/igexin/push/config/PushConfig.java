package com.igexin.push.config;

import com.igexin.push.core.bean.FileEntries;

/**
 * Push settings held in memory; ConfigStore writes them to the config table under the id in each
 * field's name and loads them back.
 */
public class PushConfig {

    public static Integer intConfig1;
    public static Integer intConfig2;
    public static Long longConfig3;
    public static boolean boolConfig4;
    public static boolean boolConfig5;
    public static boolean boolConfig6;
    public static boolean boolConfig7;
    public static boolean boolConfig8;
    public static boolean boolConfig9;
    public static boolean boolConfig10;
    public static boolean boolConfig11;
    public static long longConfig12;
    public static boolean boolConfig13;
    public static boolean boolConfig14;
    public static Integer intConfig15;
    public static Integer intConfig16;
    public static boolean boolConfig17;
    public static boolean boolConfig18;
    public static boolean boolConfig19;
    public static FileEntries entryConfig20;
    public static String stringConfig21 = "";
    public static String stringConfig22 = "";
    public static boolean boolConfig23;
}
