/* Stand-in for simple-fb's new-permissions listener (see SimpleFacebook.java). */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnNewPermissionsListener {

    void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onFail(String reason);

    void onException(Throwable throwable);
}
