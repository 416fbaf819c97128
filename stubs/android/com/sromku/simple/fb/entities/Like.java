/* Stand-in for simple-fb's like (see SimpleFacebook.java). */
package com.sromku.simple.fb.entities;

public class Like {

    public static class Builder {
        public Like build() {
            return new Like();
        }
    }
}
