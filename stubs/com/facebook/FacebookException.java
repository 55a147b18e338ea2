// Stand-in (Facebook SDK): an error of a login or a share.
package com.facebook;

public class FacebookException extends RuntimeException {
}
