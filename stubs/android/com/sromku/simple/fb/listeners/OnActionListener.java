/* Stand-in for simple-fb's result listener (see SimpleFacebook.java): callbacks with no-op defaults. */
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onThinking() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
