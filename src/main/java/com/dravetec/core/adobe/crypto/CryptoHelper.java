/*
 * Static Base64 helpers plus the names of the RSA signature and AES-CBC cipher algorithms; each
 * codec method returns null for null input or on any exception, which is logged.
 */
package com.dravetec.core.adobe.crypto;

import android.util.Base64;

import com.dravetec.core.utils.Logger;

class CryptoHelper {
    private static final String LOG_TAG = "CryptoHelper";

    static String base64Encode(byte[] data){
        String res = null;
        try{
            if (data != null) {
                // Base64.DEFAULT wraps long output with line breaks, so the text can contain
                // newlines.
                res = new String(Base64.encode(data, Base64.DEFAULT));
            }
        }catch (Exception e){
            Logger.e(LOG_TAG, e.getMessage());
        }
        return res;
    }

    public static byte[] base64Decode(String str){
        byte[] res = null;
        try{
            if (str != null) {
                res = Base64.decode(str.getBytes(), Base64.DEFAULT);
            }
        }
        catch (Exception e){
            Logger.e(LOG_TAG, e.getMessage());
        }
        return res;
    }

    public static String getSignatureAlgorithm() {
        return "SHA256WithRSA";
    }

    public static String getSymmetricEncryptionAlgorithm() {
        return "AES/CBC/PKCS5Padding";
    }
}
