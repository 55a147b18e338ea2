// Stand-in (AppLovin MAX): the configuration handed over at initialization.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
