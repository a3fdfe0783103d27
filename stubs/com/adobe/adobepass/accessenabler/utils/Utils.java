// Stand-in for the Adobe Pass AccessEnabler SDK (not served): tells whether a software statement
// has the form of a JSON Web Token (three base64url parts); its claims are not read here.
package com.adobe.adobepass.accessenabler.utils;

public class Utils {
    /** The (still encoded) claims part of the token, or null when the text is not a token. */
    public static String decodeJWT(String token) {
        if (token == null || !token.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]*")) {
            return null;
        }
        return token.split("\\.")[1];
    }
}
