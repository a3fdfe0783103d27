/*
 * Builds the HTTPS base URL for the content service, using the host name adjusted for the current
 * environment.
 */
package com.dravetec.core.model.amcn.content_compiler

import android.net.Uri
import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.Environment

/**
 * A Uri with no path has no trailing slash, so "/" is appended, because Retrofit rejects base URLs
 * that do not end in "/".
 */
internal fun getBaseUrl() = Uri.Builder().scheme("https")
        .authority(
                Environment.getAuthorityWithEnvironment(
                        "content-delivery-gw.svc.ds.dravetec.com",
                        CoreAppClass.environment)).build().toString() + "/"
