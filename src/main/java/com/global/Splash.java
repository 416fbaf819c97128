package com.global;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.market.Main;

import devTools.appHelpers;

/**
 * The launcher. ShortCut's onCreate does the global setup (started with no extras it opens
 * nothing); then the device registers for push and the market home opens.
 */
public class Splash extends ShortCut {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GCMRegistrar.register(this, (String) appHelpers.metaData("project_number", 0, this));

        Intent x = new Intent(this, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", "featured");
        x.putExtras(b);
        x.setAction(Intent.ACTION_MAIN);
        startActivity(x);
        finish();
    }
}
