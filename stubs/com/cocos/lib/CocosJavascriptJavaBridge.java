// Stand-in for the Cocos engine's script bridge (the engine is not rebuilt here): it logs each
// script line that Java hands to the engine and runs nothing.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJsBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
