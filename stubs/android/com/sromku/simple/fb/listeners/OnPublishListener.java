/* Stand-in for simple-fb's publish listener (see SimpleFacebook.java). */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {
}
