// Stand-in (AppLovin MAX): the reward of a rewarded ad watched to the end.
package com.applovin.mediation;

public class MaxReward {
}
