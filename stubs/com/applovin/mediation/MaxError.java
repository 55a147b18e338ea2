// Stand-in (AppLovin MAX): an ad error; this stand-in always fills, so none is made.
package com.applovin.mediation;

public class MaxError {
}
