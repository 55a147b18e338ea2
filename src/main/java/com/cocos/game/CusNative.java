package com.cocos.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/** Native helpers that the SDK wrappers share. */
public class CusNative {
    static AppActivity activity;

    public static void showToast(String msg) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    // Reports a signed-in player to the scripts; type 1 is Play Games, 2 is Facebook.
    public static void generatorPlayerInfo(String id, String name, String avatar, int type) {
        try {
            JSONObject player = new JSONObject();
            player.put("id", id);
            player.put("name", name);
            player.put("avatar", avatar);
            player.put("type", type);
            String command = String.format("sdk_Login_onSignSuccess(\"%s\")", activity.base64Encode(player.toString()));
            activity.evalToJs(command);
        } catch (JSONException e) {}
    }

    public static boolean checkAppInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 1 when Instagram is installed, else 0.
    public static int isInstagramAppInstalled() {
        return checkAppInstalled(CustomUtils.InsgramPackage) ? 1 : 0;
    }

    // Opens url in the app of packageName when it is installed, else in the browser.
    public static void jumptoApplicationPage(String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (checkAppInstalled(packageName)) {
            intent.setPackage(packageName);
        }
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }

    // Base64 JSON that sdk_onRewardAdClosed carries for a rewarded video watched to the end.
    public static String generatorRewardVideoClosedParam2(String adUnitId, String placement, double revenue, String networkName, String sceneName) {
        JSONObject param = new JSONObject();
        try {
            param.put("ad_unit", adUnitId);
            param.put("placement", placement);
            param.put("revenue", revenue);
            param.put("network", networkName);
            param.put("scene", sceneName);
        } catch (JSONException e) {}
        return activity.base64Encode(param.toString());
    }
}
