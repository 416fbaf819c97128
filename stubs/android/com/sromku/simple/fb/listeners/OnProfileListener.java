/* Stand-in for simple-fb's profile listener (see SimpleFacebook.java). */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
