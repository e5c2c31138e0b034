/*
 * Static network helpers: reading the device's IP addresses, naming the cellular network type and
 * operator from the telephony service, and updating the shared connection state in BaseConfigure.
 * setNetState is the only method here that writes state; it sets BaseConfigure.isConnected and
 * isWiFi, switches the proxy and shows toasts through Tips. The other methods only read system
 * services and return strings.
 */
package com.mitera.waterdrop.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mitera.waterdrop.lib.config.BaseConfigure;
import com.mitera.waterdrop.lib.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {

    /**
     * 获取移动终端本地IP
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.exception(ex);
        }
        return "0.0.0.0";
    }

    /**
     * 获取Wifi连接本地IP
     */
    public static String getWifiIpAddress(WifiManager wifiManager) {
        // The connection info gives the address as one int, which intToIp reads with the first
        // octet in the low byte.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    @SuppressLint("DefaultLocale")
    private static String intToIp(int i) {
        // Low byte first: 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF after each shift keeps
        // one byte and drops the sign bits that >> copies in for negative values.
        return String.format("%d.%d.%d.%d",
                (i & 0xFF),
                (i >> 8 & 0xFF),
                (i >> 16 & 0xFF),
                (i >> 24 & 0xFF));
    }

    /**
     * 获取网络连接
     * @param cm
     * @param context
     */
    public static void setNetState(ConnectivityManager cm, Context context) {
        // getActiveNetworkInfo can return null when no network is active; null and
        // not-yet-connected both take the disconnected branch.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        String netType = null;
        if (networkInfo != null&&networkInfo.isConnected()) {
            // Only mobile and Wi-Fi are handled; any other connected type leaves netType null and
            // isWiFi and the proxy unchanged, yet still marks the device connected.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "Mobile";
                    BaseConfigure.isWiFi = false;
                    // A non-empty system proxy host on mobile turns on the app's proxy through
                    // BaseConfigure.setProxy; an empty one leaves the proxy setting as it was.
                    if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                        if (BaseConfigure.isDebug()){
                            Tips.tipShort("您当前正在使用代理上网.");
                        }
                        BaseConfigure.setProxy();
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "WiFi";
                    BaseConfigure.isWiFi = true;
                    // Wi-Fi always clears the proxy, so moving from a proxied mobile connection to
                    // Wi-Fi drops it.
                    BaseConfigure.removeProxy();
                    break;
            }
            if (BaseConfigure.isDebug()) {

                Tips.tipShort("网络类型:" + netType + " (" + NetUtil.getLocalIpAddress()+")");
            }
            BaseConfigure.isConnected = true;
        } else {
            BaseConfigure.isConnected = false;
            Logger.e("networkInfo == null");
            // This toast is shown whether or not debug mode is on, unlike the connected-state
            // toasts.
            Tips.tipShort("温馨提示：网络已断开!");
        }
    }

    // 网络类型名称
    private static final String NETWORK_TYPE_1xRTT = "1xRTT";
    private static final String NETWORK_TYPE_CDMA = "CDMA";
    private static final String NETWORK_TYPE_EDGE = "EDGE";
    private static final String NETWORK_TYPE_EHRPD = "EHRPD";
    private static final String NETWORK_TYPE_EVDO_0 = "EVDO_0";
    private static final String NETWORK_TYPE_EVDO_A = "EVDO_A";
    private static final String NETWORK_TYPE_EVDO_B = "EVDO_B";
    private static final String NETWORK_TYPE_GPRS = "GPRS";
    private static final String NETWORK_TYPE_HSDPA = "HSDPA";
    private static final String NETWORK_TYPE_HSPA = "HSPA";
    private static final String NETWORK_TYPE_HSPAP = "HSPAP";
    private static final String NETWORK_TYPE_HSUPA = "HSUPA";
    private static final String NETWORK_TYPE_IDEN = "IDEN";
    private static final String NETWORK_TYPE_LTE = "LTE";
    private static final String NETWORK_TYPE_UMTS = "UMTS";
    private static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

    /**
     * 获取网络类型
     * @param context
     * @return
     */
    public static String getNetWorkType(Context context) {
        String strNetworkType = "";

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the telephony service's current network code to a short name; a code with no case
        // falls to default and comes back as its decimal string, so 20 gives "20".
        int networkType = telManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = NETWORK_TYPE_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = NETWORK_TYPE_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = NETWORK_TYPE_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = NETWORK_TYPE_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = NETWORK_TYPE_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = NETWORK_TYPE_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = NETWORK_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = NETWORK_TYPE_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = NETWORK_TYPE_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = NETWORK_TYPE_1xRTT;
                break;
            // The literals 12 to 15 stand where the named constants are commented out; they equal
            // the values of those TelephonyManager constants.
            case 12://TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = NETWORK_TYPE_EVDO_B;
                break;
            case 13://TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = NETWORK_TYPE_LTE;
                break;
            case 14://TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = NETWORK_TYPE_EHRPD;
                break;
            case 15://TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = NETWORK_TYPE_HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = NETWORK_TYPE_UNKNOWN;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = NETWORK_TYPE_IDEN;
                break;
            default:
                strNetworkType = String.valueOf(telManager.getNetworkType());
                break;
        }
        return strNetworkType;
    }

    private static final String CMCC = "CMCC"; // 中国移动
    private static final String CHU = "CHU"; // 中国联通
    private static final String CHA = "CHA"; // 中国电信
    private static final String _46000 = "46000"; // 移动公司的
    private static final String _46002 = "46002"; // 移动公司的
    private static final String _46001 = "46001"; // 联通公司的
    private static final String _46003 = "46003";
    private static final String _460003 = "460003"; // 电信公司的

    /**
     * 获取运营商简称：CMCC:中国移动、CHU:中国联通、CHA:中国电信
     * 无法识别时返回原始IMSI，无IMSI时返回null
     * 
     * @param context
     * @return
     */
    public static String getClecs(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixes are tested in order and the first match wins; an IMSI starting 46001 yields
        // CHU, while one starting 46007 matches nothing and is returned unchanged.
        String IMSI = telManager.getSubscriberId();
        String providersName = IMSI;
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI != null) {
            if (IMSI.startsWith(_46000) || IMSI.startsWith(_46002)) {
                providersName = CMCC;
            } else if (IMSI.startsWith(_46001)) {
                providersName = CHU;
            } else if (IMSI.startsWith(_46003) || IMSI.startsWith(_460003)) {
                providersName = CHA;
            }
        }
        return providersName;
    }

}
