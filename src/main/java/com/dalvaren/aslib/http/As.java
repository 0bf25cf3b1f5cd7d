/*
 * Loads the as-jni native library once, at class initialization, before either native method can
 * run.
 */
package com.dalvaren.aslib.http;

public class As {
    static {
        System.loadLibrary("as-jni");
    }


    // 签名计算（native实现）
    public static native String a(String original);
    // 证书库密码（native实现）
    public static native String b();


}
