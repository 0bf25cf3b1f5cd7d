/*
 * Builds signed query paths for API calls. Callers chain the setters and put methods, then call
 * build, which adds the app credentials stored by initialize, a timestamp and the API version, and
 * computes a sign entry from all other entries. getPath then renders controller/action?key=value
 * pairs. Because the TreeMap keeps keys in ascending order, both the signed text and the query
 * list parameters alphabetically. socketFactory separately loads a BKS trust store from assets for
 * TLS connections.
 */
package com.dalvaren.aslib.http;

import android.content.Context;
import android.net.Uri;

import com.dalvaren.as.utils.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class RequestUrl {
    /**
     * Keys sort in String natural order, which is case-sensitive; putting an existing key replaces
     * its value, including the entries build adds.
     */
    TreeMap<String, String> map = new TreeMap<String, String>();
    String controlName = "";
    String actionName = "";
    String apiVersion= "1.0";
    /**
     * Static and shared by every instance; build reads them, so if initialize has not run first
     * these values are still null.
     */
    private static String _appId;
    private static String _appKey;
    private static String _appVersion;
    boolean https;

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public RequestUrl setControlName(String controlName) {
        this.controlName = controlName;
        return this;
    }
    public RequestUrl setActionName(String actionName) {
        this.actionName = actionName;
        return this;
    }
    public RequestUrl setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    /**
     * Numbers are stored as their String.valueOf text; for example, the double 2 becomes 2.0, and
     * that exact text is both signed and sent.
     */
    public RequestUrl put(String key, int value) {
        this.map.put(key, String.valueOf(value));
        return this;
    }

    public RequestUrl put(String key, double value) {
        this.map.put(key, String.valueOf(value));
        return this;
    }

    public RequestUrl put(String key, String value) {
        this.map.put(key, value);
        return this;
    }

    /**
     * Calling build again refreshes the timestamp and recomputes sign; the old sign entry is
     * skipped when the text to sign is assembled, so it never feeds into itself.
     */
    public RequestUrl build() {
        map.put("appkey", _appKey);
        map.put("timestamp", DateUtils.getCurrentTimestamp());
        map.put("v", this.apiVersion);
        map.put("appversion", _appVersion);
        map.put("appid", _appId);
        String sign = sign(map);
        map.put("sign", sign);
        return this;
    }

    /**
     * Returns null only for a null map; otherwise it returns the result of As.a applied to the
     * concatenated text.
     */
    private static String sign(TreeMap<String, String> params) {
        String orgin = getBeforeSign(params);
        if (orgin == null) {
            return null;
        }
        return As.a(orgin);
    }

    private static String getBeforeSign(TreeMap<String, String> params) {
        StringBuffer sb = new StringBuffer();
        /*
         * 生成签名前的字符串
		 */
        if (params != null) {
            // The copy keeps the same sort order as params, so the iteration order is unchanged;
            // values are read back from params itself.
            Map<String, String> treeMap = new TreeMap<String, String>();
            treeMap.putAll(params);
            Iterator<String> iter = treeMap.keySet().iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                if (name.equals("sign")) {
                    continue;
                }
                // Each key is followed directly by its value with no separators, and the whole
                // text is lowercased, so {b=X, a=1} gives a1bx.
                sb.append(name).append(params.get(name));
            }
            return sb.toString().toLowerCase(Locale.CHINA);
        }
        return null;
    }

    public String getPath() {
        StringBuilder param = new StringBuilder();
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = map.get(key);
            // Only values are percent-encoded with Uri.encode; keys are appended as they are.
            param.append(String.format("%s=%s&", key, Uri.encode(value)));
        }
        // Drops the trailing & left by the loop; an empty map leaves nothing after the question
        // mark.
        if (param.length() > 0) {
            param.replace(param.length() - 1, param.length(), "");
        }
        return String.format("%s/%s?%s", controlName, actionName, param.toString());
    }



    public static void initialize(Context context, String appId, String appKey, String appVersion) {
        RequestUrl._appId = appId;
        RequestUrl._appKey = appKey;
        RequestUrl._appVersion = appVersion;
    }

    /**
     * Returns null when any step throws, after printing the stack trace; the asset stream is
     * closed in every case.
     */
    public static SSLSocketFactory socketFactory(Context c){

        SSLSocketFactory sf = null;
        KeyStore trustStore = null;
        InputStream instream = null;
        try {
            trustStore = KeyStore.getInstance("BKS");
            instream = c.getResources().getAssets().open("android.bks");
            // The characters of As.b() serve as the password used to load the store.
            trustStore.load(instream, As.b().toCharArray());

            sf = new SSLSocketFactory(trustStore);//使用证书生成ssl连接工厂
            // Hostnames are checked with Apache's browser-compatible verifier, which lets a
            // wildcard match more than one subdomain level.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        finally{
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sf;
    }



}
