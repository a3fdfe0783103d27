/*
 * Builds the https base URL from the channel name and the current environment, and adds a trailing
 * slash so paths can be appended.
 */
package com.dravetec.core.model.amcn.feeds

import android.net.Uri

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.Environment

internal fun getBaseUrl(): String =
    Uri.Builder().scheme("https").authority(
        Environment.getAuthorityWithEnvironment(
            "${CoreAppClass.get().channelConfig.channel.name}-api-br.svc.ds.example",
            CoreAppClass.environment,
        )
    ).build().toString() + "/"
