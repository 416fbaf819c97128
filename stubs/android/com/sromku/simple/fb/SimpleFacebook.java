/*
 * Stand-in for the simple-fb Facebook sign-in helper (not served by any registry; sign-in services
 * are not rebuilt). Nothing here reaches Facebook: it signs in, without any network, as the one
 * local stand-in account of standin-account.properties beside this file (profile id, email, name
 * and pages), and calls the listeners as the real helper would. The signed-in state, the granted
 * permissions and the likes it publishes are kept in the app's preferences "simple_fb"; a "pages"
 * entry there (same form as the file's) stands for the account's pages.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Account;
import com.sromku.simple.fb.entities.Like;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SimpleFacebook {

    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static Properties account;
    private final SharedPreferences prefs;

    private SimpleFacebook(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("simple_fb", Context.MODE_PRIVATE);
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    private static synchronized Properties account() {
        if (account == null) {
            account = new Properties();
            try (InputStream in = SimpleFacebook.class.getResourceAsStream("standin-account.properties")) {
                account.load(in);
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("standin-account.properties is missing", e);
            }
        }
        return account;
    }

    private String token() {
        return "standin-" + account().getProperty("id") + "-" + configuration.getAppId();
    }

    public boolean isLogin() {
        return prefs.getBoolean("login", false);
    }

    public void login(OnLoginListener listener) {
        Set<String> granted = new HashSet<>(getGrantedPermissions());
        for (Permission p : configuration.getPermissions())
            granted.add(p.getValue());
        prefs.edit().putBoolean("login", true).putStringSet("granted", granted).apply();
        // Signs in at once with every configured permission accepted and none declined, so the
        // listener's onCancel, onFail and onException are never called here; the real helper opens
        // Facebook's login and reports a cancel or failure through them.
        listener.onLogin(token(), Arrays.asList(configuration.getPermissions()), new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener listener) {
        prefs.edit().putBoolean("login", false).remove("granted").apply();
        listener.onLogout();
    }

    public Set<String> getGrantedPermissions() {
        return prefs.getStringSet("granted", new HashSet<String>());
    }

    public void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        Set<String> granted = new HashSet<>(getGrantedPermissions());
        for (Permission p : permissions)
            granted.add(p.getValue());
        prefs.edit().putStringSet("granted", granted).apply();
        listener.onSuccess(token(), Arrays.asList(permissions), new ArrayList<Permission>());
    }

    public void getAccounts(OnAccountsListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onThinking();
        List<Account> pages = new ArrayList<>();
        for (String page : prefs.getString("pages", account().getProperty("pages", "")).split(";")) {
            String[] f = page.split("\\|");
            if (f.length == 3)
                pages.add(new Account(f[0].trim(), f[1].trim(), f[2].trim()));
        }
        listener.onComplete(pages);
    }

    /**
     * The requested properties are ignored and the same id, email and name always come back,
     * unlike the real helper, which asks Facebook only for the listed properties.
     */
    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        getProfile(listener);
    }

    public void getProfile(OnProfileListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onComplete(new Profile(account().getProperty("id"), account().getProperty("email"), account().getProperty("name")));
    }

    public void publish(String entityId, Like like, OnPublishListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        Set<String> likes = new HashSet<>(prefs.getStringSet("likes", new HashSet<String>()));
        likes.add(entityId);
        prefs.edit().putStringSet("likes", likes).apply();
        listener.onComplete(entityId + "_" + account().getProperty("id"));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
