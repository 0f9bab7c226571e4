/*
 * An OkHttp Dns that tries the system resolver first. Only when that throws, and the region is not
 * China, does it ask its own resolver servers. Each server is sent the bare hostname over TCP, and
 * its reply is read as a ';'-separated list of IPv4 strings. Valid addresses are returned, and a
 * non-empty result is cached per host for the resolver's lifetime. The constructor picks the order
 * in which the three servers are tried from the current region. Each failure and each result is
 * reported through StatisticHelper.
 */
package com.dorvania.yicamera.network;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.log.AntsLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Dns;

public class CustomDnsResolver implements Dns {
    private String primaryIp = "203.0.113.1";
    private String secondaryIp = "203.0.113.2";
    private String tertiaryIp = "203.0.113.3";
    /**
     * The order in which resolveViaCustomDns tries servers; it is filled in the constructor.
     */
    private String[] dnsServers = new String[3];
    private int dnsPort = 37491;
    /**
     * Synchronized because OkHttp can call lookup from several threads at once. It has no expiry,
     * and it holds only non-empty lists.
     */
    private Map<String, List<InetAddress>> resolvedCache = Collections.synchronizedMap(new HashMap<String, List<InetAddress>>());
    private HashMap<String, List<InetAddress>> staticHosts = new HashMap<>();

    public CustomDnsResolver() {
        try {
            List<InetAddress> euIps = new ArrayList<>(2);
            euIps.add(InetAddress.getByName("203.0.113.10"));
            euIps.add(InetAddress.getByName("203.0.113.11"));
            staticHosts.put("api.eu.cam-service.example", euIps);

            List<InetAddress> usIps = new ArrayList<>(2);
            usIps.add(InetAddress.getByName("203.0.113.12"));
            usIps.add(InetAddress.getByName("203.0.113.13"));
            staticHosts.put("api.us.cam-service.example", usIps);

            List<InetAddress> twIps = new ArrayList<>(2);
            twIps.add(InetAddress.getByName("203.0.113.14"));
            twIps.add(InetAddress.getByName("203.0.113.15"));
            staticHosts.put("api.tw.cam-service.example", twIps);

            List<InetAddress> pushEuIps = new ArrayList<>(2);
            pushEuIps.add(InetAddress.getByName("203.0.113.16"));
            pushEuIps.add(InetAddress.getByName("203.0.113.17"));
            staticHosts.put("api-push-eu.cam-service.example", pushEuIps);

            List<InetAddress> pushUsIps = new ArrayList<>(2);
            pushUsIps.add(InetAddress.getByName("203.0.113.18"));
            pushUsIps.add(InetAddress.getByName("203.0.113.19"));
            staticHosts.put("api-push-us.cam-service.example", pushUsIps);

            List<InetAddress> pushAsIps = new ArrayList<>(2);
            pushAsIps.add(InetAddress.getByName("203.0.113.20"));
            pushAsIps.add(InetAddress.getByName("203.0.113.21"));
            staticHosts.put("api-push-as.cam-service.example", pushAsIps);
        } catch (Exception e) {

        }
        // Every branch lists all three servers, so each region still falls back to the other two;
        // only the first choice changes.
        if (RegionConfig.isEurope()) {
            dnsServers[0] = secondaryIp;
            dnsServers[1] = primaryIp;
            dnsServers[2] = tertiaryIp;
        } else if (RegionConfig.isUsa()) {
            dnsServers[0] = primaryIp;
            dnsServers[1] = secondaryIp;
            dnsServers[2] = tertiaryIp;
        } else {
            dnsServers[0] = tertiaryIp;
            dnsServers[1] = primaryIp;
            dnsServers[2] = secondaryIp;
        }
    }

    private boolean isValidIpv4(String s) {
        if (s.length() < 7 || s.length() > 15 || "".equals(s)) {
            return false;
        }
        Pattern p = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        return p.matcher(s).matches();
    }

    /**
     * Checks the cache first. Otherwise it tries each server up to retry times, so lookup's retry
     * of 2 makes at most six connections. It returns the first non-empty reply parsed, or null
     * when every attempt fails.
     */
    private List<InetAddress> resolveViaCustomDns(String host, int retry) throws Exception {
        if (resolvedCache.containsKey(host)) {
            return resolvedCache.get(host);
        }
        for (String server : dnsServers) {
            for (int i = 0; i < retry; i++) {
                Socket socket = null;
                try {
                    socket = new Socket(server, dnsPort);
                    // A server that never replies fails the attempt after 10 s, as the HTTP
                    // client's reads do.
                    socket.setSoTimeout(10000);
                    OutputStream out = socket.getOutputStream();
                    // The request is just the UTF-8 hostname with no framing, and a single read of
                    // up to 2048 bytes is taken as the whole reply.
                    out.write(host.getBytes("UTF-8"));
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[2048];
                    int len = in.read(buffer);
                    socket.close();
                    // If the server closes without sending, read returns -1 and this throws, so
                    // the attempt counts as failed and is retried.
                    String ips = new String(buffer, 0, len, "UTF-8");
                    boolean isValid = !ips.isEmpty();
                    isValid &= true;
                    if (isValid) {
                        StatisticHelper.reportDnsResolved(host, server, ips);
                        String[] ipStringArray = ips.split(";");
                        List<InetAddress> inetAddressList = new ArrayList<>(ipStringArray.length);
                        for (String ipString : ipStringArray) {
                            if (isValidIpv4(ipString)) {
                                inetAddressList.add(InetAddress.getByName(ipString));
                            }
                        }
                        try {
                            if (!inetAddressList.isEmpty()) {
                                // Only non-empty lists are cached, so a reply with no valid
                                // address is asked for again on the next lookup.
                                resolvedCache.put(host, inetAddressList);
                            }
                        } catch (Exception e) {

                        }
                        // An empty list is returned too, which ends the loop over the servers;
                        // lookup then treats it as no result.
                        return inetAddressList;
                    }
                } catch (Exception e) {
                    // Waits 100 ms before the next attempt. An interrupt here escapes the method
                    // and is caught in lookup.
                    Thread.sleep(100L);
                    StatisticHelper.reportDnsError(host, "Tnp" + i + ":" + server, e.getMessage());
                } finally {
                    // Closes the socket on the failure paths too; closing it again after a
                    // successful read does no harm.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Collects the message from each failed stage into the final UnknownHostException.
        StringBuffer strBuf = new StringBuffer();
        try {
            // A system result, even from a slow resolver, is used as is; the custom servers are
            // asked only when this throws.
            return SYSTEM.lookup(hostname);
        } catch (Exception e) {
            strBuf.append(e.getMessage() + "\n");
            StatisticHelper.reportDnsError(hostname, "SYSTEM", e.getMessage());
            StatisticHelper.reportSystemDnsFailed(hostname);
        }
        List<InetAddress> addressList = null;
        try {
            RegionConfig.isChina();
            // In the China region the custom servers are never asked, so a system failure goes
            // straight to UnknownHostException.
            if (!RegionConfig.isChina()) {
                try {
                    addressList = resolveViaCustomDns(hostname, 2);
                    if (addressList != null && addressList.size() > 0) {
                        return addressList;
                    }
                } catch (Exception e) {
                    strBuf.append(e.getMessage());
                }
            }
        } catch (Exception e) {
            strBuf.append(e.getMessage());
        }
        AntsLog.D("CustomDnsResolver:" + strBuf.toString());
        // addressList is null when nothing came back or empty when a reply had no valid address;
        // either is reported before the throw.
        StatisticHelper.reportDnsResult(hostname, "everything", addressList);
        throw new UnknownHostException(strBuf.toString());
    }
}
