/* Stand-in for simple-fb's logout listener (see SimpleFacebook.java). */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
