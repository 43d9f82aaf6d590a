package com.pelnovik.app.api;

import com.pelnovik.app.config.App;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The login cookies, kept in AppPreferences' cookie set so that they outlive the process. Each entry
 * is "host, name, value, path, domain, expiry (ms, -1 for a session cookie)" joined by tabs. The
 * preferences are read on every call: App creates APIHelper before its preferences, and a logout
 * (setLoginUser("")) clears the set.
 */
public class PersistentCookieStore implements CookieStore {

    private final App app;

    public PersistentCookieStore(App app) {
        this.app = app;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        HashSet<String> stored = new HashSet<>();
        for (String entry : app.getPreferences().getCookies()) {
            String[] f = entry.split("\t", -1);
            if (!(f[0].equals(host(uri)) && f[1].equals(cookie.getName()) && f[3].equals(nullToEmpty(cookie.getPath())))) {
                stored.add(entry);
            }
        }
        if (!cookie.hasExpired()) {
            long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            stored.add(host(uri) + "\t" + cookie.getName() + "\t" + cookie.getValue() + "\t" + nullToEmpty(cookie.getPath())
                    + "\t" + nullToEmpty(cookie.getDomain()) + "\t" + expiry);
        }
        app.getPreferences().setCookies(stored);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String entry : app.getPreferences().getCookies()) {
            String[] f = entry.split("\t", -1);
            HttpCookie cookie = decode(f);
            boolean hostMatches = f[4].isEmpty() ? f[0].equals(host(uri)) : HttpCookie.domainMatches(f[4], host(uri));
            if (cookie != null && hostMatches) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String entry : app.getPreferences().getCookies()) {
            HttpCookie cookie = decode(entry.split("\t", -1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        for (String entry : app.getPreferences().getCookies()) {
            URI uri = URI.create("http://" + entry.split("\t", -1)[0]);
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        HashSet<String> stored = new HashSet<>();
        boolean removed = false;
        for (String entry : app.getPreferences().getCookies()) {
            String[] f = entry.split("\t", -1);
            if (f[1].equals(cookie.getName()) && (uri == null || f[0].equals(host(uri)))) {
                removed = true;
            } else {
                stored.add(entry);
            }
        }
        app.getPreferences().setCookies(stored);
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean any = !app.getPreferences().getCookies().isEmpty();
        app.getPreferences().setCookies(new HashSet<String>());
        return any;
    }

    /**
     * Null for an expired entry.
     */
    private static HttpCookie decode(String[] f) {
        long expiry = Long.parseLong(f[5]);
        long now = System.currentTimeMillis();
        if (expiry != -1 && expiry <= now) {
            return null;
        }
        HttpCookie cookie = new HttpCookie(f[1], f[2]);
        cookie.setVersion(0);
        if (!f[3].isEmpty()) cookie.setPath(f[3]);
        if (!f[4].isEmpty()) cookie.setDomain(f[4]);
        cookie.setMaxAge(expiry == -1 ? -1 : (expiry - now) / 1000);
        return cookie;
    }

    private static String host(URI uri) {
        return uri.getHost() == null ? "" : uri.getHost();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
