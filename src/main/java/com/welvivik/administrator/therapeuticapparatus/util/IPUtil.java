/*
 * Finds the device's first non-loopback IPv4 address by walking each network interface and its
 * addresses; the singleton ignores the Context it is given and keeps no state.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 获取本机 IPv4 地址
 */
public class IPUtil {
    private static IPUtil ourInstance = null;

    public static IPUtil getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new IPUtil();
        }
        return ourInstance;
    }

    private IPUtil() {
    }

    /**
     * 第一个非回环的 IPv4 地址, 没有时为空串
     */
    public String getIP() {
        try {
            // Interfaces are checked in the order the system lists them, so with several active
            // networks the first one listed wins; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
