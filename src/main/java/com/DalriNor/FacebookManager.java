/*
 * Runs the Facebook sign-in chain and reports its outcome through one static CompletionHandler,
 * which setCompletionHandler must install before getAcounts starts. Login stores the access token,
 * and proceedToFetchAccounts requests manage_pages when it is missing. getAcountsDo then turns the
 * returned accounts into pagesArray and fetches the profile id and email, and checkIfNewUser asks
 * the server whether that user exists. The answer arrives on fHandler, which fills ownerId, source
 * and regType in the static appObject and reports success.
 */
package com.DalriNor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import devTools.appApi;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookManager {
    /**
     * Created once in the static initializer and changed in place by each step; other screens read
     * it.
     */
    public static PTCreateAppObject appObject;
    static List<Account> accountsResponse;
    /**
     * Cleared and refilled in place by getAcountsDo, so the list object itself stays the same for
     * anything holding it.
     */
    public static ArrayList<FacebookPageData> pagesArray;

    /**
     * A successful login stores the token and goes on to fetch accounts. Cancel, failure and
     * exception are logged and reported to sHndler as a failure.
     */
    public static void getAcounts(final Activity activity)
    {
        SimpleFacebook mSimpleFacebook=SimpleFacebook.getInstance(activity);
        mSimpleFacebook.login(new OnLoginListener() {

            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                Log.i("", "Logged in");
                appObject.setFacebookToken(accessToken);
                proceedToFetchAccounts(activity);
            }

            @Override
            public void onCancel() {
                Log.i("", "Cancel");
                sHndler.handle(false);
            }

            @Override
            public void onFail(String reason) {
                Log.i("", "Fail");
                sHndler.handle(false);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("", "Exception");
                sHndler.handle(false);
            }
        });
    }

    public static void proceedToFetchAccounts(final Activity activity)
    {
        // A request is made only when manage_pages is not granted; otherwise accounts are fetched
        // at once.
        if(SimpleFacebook.getInstance(activity).getGrantedPermissions().contains("manage_pages") == false)
        {
            Permission[] permissions = {
                    Permission.MANAGE_PAGES
            };
            // Every outcome of the request continues to getAcountsDo, so a declined permission
            // still leads to an accounts fetch. Only onSuccess replaces the stored token.
            SimpleFacebook.getInstance(activity).requestNewPermissions(permissions, new OnNewPermissionsListener() {
                @Override
                public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                    appObject.setFacebookToken(accessToken);
                    getAcountsDo(activity);
                }

                @Override
                public void onCancel() {
                    getAcountsDo(activity);
                }

                @Override
                public void onFail(String reason) {
                    getAcountsDo(activity);
                }

                @Override
                public void onException(Throwable throwable) {
                    getAcountsDo(activity);
                }
            });
        }
        else {
            getAcountsDo(activity);
        }
    }

    public static void getAcountsDo(final Activity activity)
    {
        SimpleFacebook.getInstance(activity).getAccounts(new OnAccountsListener() {
            @Override
            public void onThinking() {
                // This progress callback only logs and reports nothing to sHndler.
                Log.e("onFail Login", "thinking");
            }

            @Override
            public void onException(Throwable throwable) {
                // Like onFail, this path notifies sHndler.
                Log.e("onFail Login", String.valueOf(throwable.getMessage()));
                sHndler.handle(false);
            }

            @Override
            public void onFail(String reason) {
                Log.e("onFail Login", reason);
                sHndler.handle(false);
            }


            @Override
            public void onComplete(List<Account> response) {
                accountsResponse = response;
                // Clearing first stops repeated logins from stacking duplicate pages. Each Account
                // becomes one FacebookPageData with its id, name and category.
                pagesArray.clear();
                for(int i=0; i<accountsResponse.size(); i++)
                {
                    Account currentAccount = accountsResponse.get(i);
                    FacebookPageData pageData = new FacebookPageData();
                    pageData.setPageId(currentAccount.getId());
                    pageData.setPageName(currentAccount.getName());
                    pageData.setCategory(currentAccount.getCategory());
                    pagesArray.add(pageData);
                }
                // Only id and email are requested; checkIfNewUser fails early when the email is
                // null.
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add("id")
                        .add("email")
                        .build();
                SimpleFacebook.getInstance(activity).getProfile(properties, new OnProfileListener() {
                    @Override
                    public void onComplete(Profile profile) {
                        appObject.setFacebookEmail(profile.getEmail());
                        appObject.setFacebookId(profile.getId());
                        // checkIfNewUser needs an instance because its result handler is a
                        // per-instance field. That handler calls handle(true) once ownerId and
                        // source are set.
                        FacebookManager fm = new FacebookManager();
                        fm.checkIfNewUser(activity);
                    }

                    @Override
                    public void onFail(String reason) {
                        sHndler.handle(false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        sHndler.handle(false);
                    }
                });
            }
        });
    }





    /**
     * The server check runs on a new thread and returns its answer as the message's what value. A
     * null email, an I/O or JSON error, or a non-numeric reply each go through notifyFailure.
     */
    public void checkIfNewUser(final Activity activity)
    {
        Thread t =new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appObject.getFacebookEmail() == null) {
                        notifyFailure();
                        return;
                    }
                    String result = appApi.check_user(appObject.getFacebookEmail().toString(), appObject.getFacebookId().toString(), "0", activity,appObject.getFacebookToken());
                    int resultInt = Integer.parseInt(result);
                    // Passing the instance as obj keeps it strongly reachable while the message is
                    // queued, so the weak reference in fHandler still resolves.
                    fHandler.sendMessage(fHandler.obtainMessage(resultInt, FacebookManager.this));
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailure();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    notifyFailure();
                }
            }
        });
        t.start();
    }

    /**
     * Posting to fHandler delivers a failure on the same looper thread as a success, not on the
     * worker thread.
     */
    private void notifyFailure() {
        fHandler.post(new Runnable() {
            @Override
            public void run() {
                sHndler.handle(false);
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this instance, which is where sHndler
     * receives the check result.
     */
    private final facebookManagerHandler fHandler = new facebookManagerHandler(this);

    private static class facebookManagerHandler extends Handler {

        private final WeakReference<FacebookManager> myClassWeakReference;

        public facebookManagerHandler(FacebookManager myClassInstance) {
            myClassWeakReference = new WeakReference<FacebookManager>(myClassInstance);
        }
        @Override
        public void handleMessage(Message msg) {
            FacebookManager myClass = myClassWeakReference.get();


            if (myClass != null)
            {
                // For example, what 0 means a new user (ownerId "0", source "register") and what
                // 42 gives ownerId "42" with source "login". What -1 changes none of the three
                // fields yet still reports success below.
                if(msg.what == 0)
                {
                    appObject.ownerId = "0";
                    appObject.source = "register";
                    appObject.regType = "0";
                }
                else if(msg.what != -1)
                {
                    appObject.ownerId = String.valueOf(msg.what);
                    appObject.source = "login";
                    appObject.regType = "0";
                }
                sHndler.handle(true);
            }
        }
    }

    /**
     * A later setCompletionHandler call replaces the earlier handler.
     */
    private static CompletionHandler sHndler;

    static void setCompletionHandler(CompletionHandler handler) {
        sHndler = handler;
    }

    public FacebookManager()
    {

    }

    /**
     * Runs when the class loads, so appObject and pagesArray exist before any other class reads
     * them.
     */
    static
    {
        appObject = new PTCreateAppObject();
        pagesArray = new ArrayList<FacebookPageData>();
    }
}
