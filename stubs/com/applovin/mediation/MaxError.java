// Stand-in (AppLovin MAX): an ad error, of a load that did not fill or a show that did not display.
package com.applovin.mediation;

public class MaxError {
}
