/*
 * Resolves domain names to IPv4 addresses through an HTTP-based DNS server and caches them, so
 * `HttpClient` can connect to an IP while keeping the original host for headers and certificates.
 * One instance, created by `init`, holds a per-domain cache whose entries expire after an hour,
 * and the cache is cleared on every connectivity broadcast. The server address comes from
 * preferences or from a fixed endpoint. A failed server call clears that address and starts a
 * one-hour back-off, also stored in preferences, during which no lookups are made. When resolution
 * is disabled or a lookup fails, callers get the domain itself back.
 */
package com.evrovan.plus.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.model.payload.Recommendation;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsResolver extends BroadcastReceiver {

    private Context context;
    private static HttpDnsResolver instance;
    private Map<String, String> domainCache;
    /**
     * Expiry times in epoch milliseconds, kept in step with `domainCache` under the same domain
     * keys.
     */
    private Map<String, Long> expiryTimes;

    /**
     * Volatile so the unsynchronised null check in `fetchDomainIp` sees a value written by another
     * thread.
     */
    private volatile String serverIp;
    /**
     * Epoch milliseconds before which no domain lookups are sent; 0 means no back-off.
     */
    private static volatile long resumeTime = 0;
    /**
     * Static and false by default, so it can be set before `init`; while false, both resolve
     * methods return the host unchanged.
     */
    private static boolean enabled = false;
    private HttpClient httpClient;

    private HttpDnsResolver(Context context) {
        this.context = context;
        this.domainCache = new ConcurrentHashMap<String, String>();
        this.expiryTimes = new ConcurrentHashMap<String, Long>();
        this.httpClient = new HttpClient(context);
    }

    public static void setEnabled(boolean enabled) {
        HttpDnsResolver.enabled = enabled;
    }

    /**
     * Reloads the back-off time and server IP from preferences. If the stored IP is not in
     * dotted-quad form, the fixed endpoint is asked for a plain-text IP, with HTTP DNS off so this
     * request does not loop back into the resolver. A valid reply is stored; anything else starts
     * the back-off. Returns whether a server IP is now known.
     */
    private boolean refreshServerIp() {
        resumeTime = PrefsUtil.getLong(context, "httpdns_be_resume_time", 0L);
        serverIp = PrefsUtil.getString(context, "httpdns_be_ip", null);
        if (isIpAddress(serverIp)) {
            return true;
        } else {
            byte[] ipData = httpClient.request("http://r.dns-service.example/", null, null, "GET", false);
            String ip = null;
            if (ipData != null) {
                ip = new String(ipData).trim();
            }
            if (isIpAddress(ip)) {
                serverIp = ip;
                PrefsUtil.putString(context, "httpdns_be_ip", ip);
            } else {
                markServerFailed();
            }
            return serverIp != null;
        }
    }

    /**
     * Only the first call creates the instance, and later calls, whatever their Context, change
     * nothing. The first call makes a network request on the calling thread before registering for
     * connectivity broadcasts. Always returns true.
     */
    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new HttpDnsResolver(context);
            instance.refreshServerIp();
            context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return true;
    }

    public static String[] resolveHost(String host) {
        if (instance == null) {
            throw new RuntimeException("SogouPlus not initialized yet");
        }
        String h = instance.splitUrl(host)[1];
        if (h == null) {
            throw new RuntimeException("invalid domain: " + host);
        }
        if (enabled) {
            return new String[] {instance.getCachedIp(h), h};
        } else {
            return new String[] {h, h};
        }
    }

    private void markServerFailed() {
        // back off from the DNS server for one hour
        resumeTime = System.currentTimeMillis() + 3600000L;
        PrefsUtil.putLong(context, "httpdns_be_resume_time", resumeTime);
        serverIp = null;
        PrefsUtil.remove(context, "httpdns_be_ip");
    }

    public static String[] resolveUrl(String url) {
        if (instance == null) {
            throw new RuntimeException("SogouPlus not initialized yet");
        }
        String[] hx = instance.splitUrl(url);
        String host = hx[1];
        if (host == null) {
            throw new RuntimeException("invalid url: " + url);
        }
        if (!enabled) {
            return new String[] {url, host};
        }
        String ip = instance.getCachedIp(host);
        return new String[] {hx[0] + ip + hx[2], host};
    }

    /**
     * Checks only the shape of four dot-separated groups of one to three digits, not their range.
     */
    private boolean isIpAddress(String ip) {
        return ip != null && ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}");
    }

    private String[] splitUrl(String url) {
        String scheme;
        int schemeIndex = url.indexOf("://");
        if (schemeIndex > 0) {
            scheme = url.substring(0, schemeIndex + 3);
            url = url.substring(schemeIndex + 3);
        } else {
            scheme = "http://";
        }
        String domain = url.split("[/?:]", 2)[0];
        return new String[] {scheme, domain, url.substring(Math.min(domain.length(), url.length()))};
    }

    /**
     * Lazily loads the server IP under a lock with a second check inside, so concurrent first
     * lookups trigger one refresh. A null response counts as a server failure and starts the
     * back-off. An empty recommendation list returns null without a back-off.
     */
    private String fetchDomainIp(String domain) {
        if (serverIp == null) {
            synchronized (this) {
                if (serverIp == null) {
                    if (!refreshServerIp()) {
                        return null;
                    }
                }
            }
        }
        String url = "http://" + serverIp + "/domain/" + domain;
        Recommendation recommendation = httpClient.requestParsed(url, null, null, Recommendation.class, "GET", false);
        if (recommendation == null) {
            markServerFailed();
            return null;
        } else if (recommendation.recommend == null || recommendation.recommend.size() <= 0) {
            return null;
        } else {
            // Picks one recommendation at random; with three entries, `nextInt(3)` gives an index
            // from 0 to 2.
            Random random = new Random(System.currentTimeMillis());
            return recommendation.recommend.get(random.nextInt(recommendation.recommend.size())).toString();
        }
    }

    /**
     * Returns a cached IP while it is under an hour old, otherwise fetches a fresh one. A failed
     * or non-IP result is not cached and returns the domain itself, so the next call tries again
     * once outside the back-off.
     */
    private String getCachedIp(String domain) {
        long now = System.currentTimeMillis();
        String ip = domainCache.get(domain);
        Long expiryTime = expiryTimes.get(domain);
        if (expiryTime != null && now > expiryTime) {
            // expired
            ip = null;
            expiryTimes.remove(domain);
            domainCache.remove(domain);
        }
        if (ip == null) {
            // not in cache
            if (now > resumeTime) {
                // Inside the back-off window no request is made and the domain is returned.
                ip = fetchDomainIp(domain);
            }
            if (ip == null || !isIpAddress(ip)) {
                return domain;
            } else {
                // cache
                domainCache.put(domain, ip);
                expiryTimes.put(domain, now + 3600000L);
            }
        }
        return ip;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // invalidate cache when network changed
            domainCache.clear();
            expiryTimes.clear();
        }
    }

}
