/*
 * Declares only a log tag constant and no other members.
 */
package com.cocos.game.google;

// 谷歌应用内更新使用
public class GoogleUpdate
{
    private static String TAG="GoogleUpdate";

}
