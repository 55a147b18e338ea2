package com.cocos.game;

import android.util.Base64;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as the start does (AppHost) and reads what it answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptTest {
    static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /** The JSON in the Base64 argument at index of a script answer such as sdk_X("a","b"). */
    static JSONObject payload(String answer, int index) throws Exception {
        return decode(answer.split("\"")[1 + 2 * index]);
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The script lines that the app has handed to the engine. */
    static List<String> answers() {
        return logs(CocosJavascriptJavaBridge.TAG);
    }

    /** The first log line of tag that holds text, waiting for an SDK's own threads. */
    static String awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (String message : logs(tag)) if (message.contains(text)) return message;
        }
        throw new AssertionError("no " + tag + " log with " + text + " in " + logs(tag));
    }
}
