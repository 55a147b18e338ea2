package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.cocos.game.google.GooglePlayManager;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.nio.charset.StandardCharsets;

/** The game's activity: starts the SDK wrappers and carries the answers back to the scripts. */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CusNative.activity = this;
        GooglePlayManager.getInstace().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GooglePlayManager.getInstace().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GooglePlayManager.getInstace().onActivityResult(requestCode, resultCode, data);
    }

    public String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // null decodes to "", as GooglePay asks the store again with no product list.
    public String base64Decode(String str) {
        if (str == null) return "";
        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    // Hands one line of script to the engine.
    public void evalToJs(String js) {
        CocosJavascriptJavaBridge.evalString(js);
    }
}
