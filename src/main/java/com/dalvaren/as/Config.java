/*
 * App-wide constants (preference keys, activity request codes, upload image size) and static
 * builders for server URLs. Each builder picks a host in the same order: the kDevelop flag first,
 * then an exact match of the line argument against three fixed names, then the carrier, with one
 * fixed host as the default. In release mode line must not be null, because line.equals is called
 * on it.
 */
package com.dalvaren.as;

import com.dalvaren.as.enumerate.CarrierEnum;

public class Config {

    public static final String apiPath = "api";
    public static final String AppId = "YOUR_APP_ID";
    public static final String AppKey = "YOUR_APP_KEY";
    public static final int DatabaseVersion = 2;

    public static final String DALVAREN_MOBILE_ADDRESS = "http://www.company.example/m/";
    public static final String DALVAREN_VIDEO_ADDRESS = "http://www.company.example/m/";

    // local
    public static boolean kDevelop = false;
    public static boolean kTest = false;
    // 读取MAC编码的设备地址 (端口80); not final, runs and tests point it at 127.0.0.1
    public static String kMacHost = "192.168.1.1";

    //数据保存
    public static final String UserPreferences = "UserPreferences";
    public static final String LastUserPreferences = "LastUserPreferences";
    public static final String UserLoginPreferences = "UserLoginPreferences";
    public static final String UserId = "UserId";
    public static final String UserName = "UserName";
    public static final String Code = "Code";
    public static final String LoginLine = "LoginLine";
    public static final String LineName = "LineName";
    public static final String CompanyId = "CompanyId";
    public static final String Mobile = "Mobile";
    public static final String LastLoginDate = "LastLoginDate";
    public static final String UserType = "UserType";
    public static final String LastCode = "LastCode";
    public static final String LastMobile = "LastMobile";
    public static final String UserCertified = "UserCertified";

    public static final int RequestCodeAddMaterials = 10001;
    public static final int RequestCodeTakePhoto = 10002;
    public static final int RequestCodeGetBarCode = 10003;
    public static final int RequestCodeGetProduct = 10004;
    public static final int RequestCodeBarcodeTakePhoto = 10005;

    public static final int UpLoadImageWidth = 480;
    public static final int UpLoadImageHeight = 800;

    public static final String FIND_PASSWORD_TEL = "123456789";

    public static final String getNoticeUrl(String pk, CarrierEnum carrier, String line) {

        String url = "http://";

        if (kDevelop) {
            url += "203.0.113.30:100";
        } else {

            if (line.equals("联通")) {
                url += "203.0.113.10:100";
            } else if (line.equals("电信")) {
                url += "203.0.113.20:100";
            } else if (line.equals("域名")) {
                url += "service.company.example:100";
            } else if (carrier == CarrierEnum.ChinaUnicom || carrier == CarrierEnum.ChinaMobile) {
                url += "203.0.113.10:100";
            } else {
                url += "203.0.113.20:100";
            }
        }

        url += "/Basic/B_notify/notify.html?pk=";
        url += pk;

        return url;
    }

    /**
     * Edisk picks the UpLoadFiles1 folder over UpLoadFiles, and isInstall picks Iphoto over
     * Mphoto. For example, isInstall false, Edisk true, DocPath "d", Photo "p.jpg" ends in
     * ":8000/UpLoadFiles1/Mphoto/d/p.jpg".
     */
    public static final String getPhotoUrl(boolean isInstall, String DocPath, String Photo, CarrierEnum carrier, String line, boolean Edisk) {

        String url = "http://";

        if (kDevelop) {
            // 本地
            url += "203.0.113.40:80/UpLoadFiles/";
        } else {

            if (line.equals("联通")) {
                if (Edisk) {
                    url += "203.0.113.10:8000/UpLoadFiles1/";
                } else {
                    url += "203.0.113.10:8000/UpLoadFiles/";
                }
            } else if (line.equals("电信")) {
                if (Edisk) {
                    url += "203.0.113.20:8000/UpLoadFiles1/";
                } else {
                    url += "203.0.113.20:8000/UpLoadFiles/";
                }
            } else if (line.equals("域名")) {
                if (Edisk) {
                    url += "service.company.example:8000/UpLoadFiles1/";
                } else {
                    url += "service.company.example:8000/UpLoadFiles/";
                }
            } else if (carrier == CarrierEnum.ChinaUnicom || carrier == CarrierEnum.ChinaMobile) {
                if (Edisk) {
                    url += "203.0.113.10:8000/UpLoadFiles1/";
                } else {
                    url += "203.0.113.10:8000/UpLoadFiles/";
                }
            } else {
                if (Edisk) {
                    url += "203.0.113.20:8000/UpLoadFiles1/";
                } else {
                    url += "203.0.113.20:8000/UpLoadFiles/";
                }
            }
        }

        url += isInstall ? "Iphoto/" : "Mphoto/";
        url += DocPath;
        url += "/";
        url += Photo;

        return url;
    }

    /**
     * Same host choice as getNoticeUrl, ending at the GetBarCode handler.
     */
    public static final String getBarCodeUrl(CarrierEnum carrier, String line) {
        String url = "http://";

        if (kDevelop) {
            url += "203.0.113.30:100";
        } else {

            if (line.equals("联通")) {
                url += "203.0.113.10:100";
            } else if (line.equals("电信")) {
                url += "203.0.113.20:100";
            } else if (line.equals("域名")) {
                url += "service.company.example:100";
            } else if (carrier == CarrierEnum.ChinaUnicom || carrier == CarrierEnum.ChinaMobile) {
                url += "203.0.113.10:100";
            } else {
                url += "203.0.113.20:100";
            }
        }

        url += "/ashx/GetBarCode.ashx";

        return url;
    }

    public static String getUrl(boolean https, CarrierEnum carrier, String path, String line) {
        String scheme = https ? "https" : "http";
        String host = getHost(https, carrier, line) + apiPath;
        return String.format("%s://%s/%s", scheme, host, path);
    }

    /**
     * Returns host, port and trailing slash, without the scheme. In develop mode, kTest picks
     * between two servers that include the AS2014WebAPI path. In release mode, port 443 is used
     * for https and 8000 otherwise.
     */
    public static String getHost(boolean https, CarrierEnum carrier, String line) {
        String domain;

        if (kDevelop) {

            if (kTest) {
                domain = https ? "203.0.113.50:443/AS2014WebAPI/" : "203.0.113.50:80/AS2014WebAPI/";
            } else {
                domain = https ? "203.0.113.40:443/AS2014WebAPI/" : "203.0.113.40:80/AS2014WebAPI/";
            }

        } else {
            // This default also covers an unmatched line with any other carrier.
            String ip = "203.0.113.20";
            if (line.equals("联通")) {
                ip = "203.0.113.10";
            } else if (line.equals("电信")) {
                ip = "203.0.113.20";
            } else if (line.equals("域名")) {
                ip = "service.company.example";
            } else if (carrier == CarrierEnum.ChinaUnicom || carrier == CarrierEnum.ChinaMobile) {
                ip = "203.0.113.10";
            }
            domain = https ? (ip + ":443/") : (ip + ":8000/");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(domain);
        return sb.toString();
    }
}
