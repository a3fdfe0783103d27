/*
 * Adds two headers to each outgoing request. The first is the user state, as JSON with
 * entitlements, MVPD name and device type. The second is a SHA-256 hex digest of those same three
 * values joined without separators. Both are built from the shared auth model at call time, so a
 * change in login state affects the next request.
 */
package com.dravetec.core.model.amcn

import com.dravetec.core.CoreAppClass
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.Interceptor
import okhttp3.Response

class AmcnUserStateInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val amcnUserState = JsonObject().apply {
            addProperty("entitlements", CoreAppClass.getSharedAuthModel().entitlements.name)
            addProperty("mvpd", CoreAppClass.getSharedAuthModel().mvpdName)
            addProperty("device", CoreAppClass.getDeviceType())
        }

        var request = chain.request().newBuilder()
                .addHeader("AMCN-User-State", amcnUserState.toString())
                .build()

        // Stays empty if SHA-256 is unavailable, and the cache-hash header is then sent with an
        // empty value.
        var hash = ""
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            // Values are joined with no delimiter, so different pairs that concatenate to the same
            // text hash the same.
            val stateChecksum = CoreAppClass.getSharedAuthModel().entitlements.name +
                    CoreAppClass.getSharedAuthModel().mvpdName +
                    CoreAppClass.getDeviceType()
            val hashbytes = digest.digest(
                    stateChecksum.toByteArray(charset("UTF-8")))
             hash = bytesToHex(hashbytes)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        request = request.newBuilder()
                .addHeader("AMCN-Cache-Hash", hash)
                .build()

        val response = chain.proceed(request)
        return response
    }

    private fun bytesToHex(hashBytes: ByteArray): String {
        val hexString = StringBuffer()
        for (i in hashBytes.indices) {
            // Masking with 0xff stops sign extension, so a byte of -1 becomes "ff" and not
            // "ffffffff".
            val hex = Integer.toHexString(0xff and hashBytes[i].toInt())
            // Pads single-digit values: 0x0a gives "a" and is written "0a", so every byte adds
            // exactly two characters (64 for SHA-256).
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }
        return hexString.toString()
    }
}
