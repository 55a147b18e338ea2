package com.cocos.game;

/**
 * Written per build: the environment this build ships for. The released build is ENV_Pro; ENV_Pre
 * builds turn on the SDKs' debug logs and skip the revenue reports.
 */
public class BuildDefine {
    public static int CUR_ENV = CustomUtils.ENV_Pro;
}
