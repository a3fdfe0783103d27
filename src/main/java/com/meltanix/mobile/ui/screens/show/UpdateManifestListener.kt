/*
 * Receives a new Manifest; ShowNewMobileFragment stores it and reloads its content.
 */
package com.meltanix.mobile.ui.screens.show

import com.dravetec.core.model.amcn.feeds.schema.Manifest

interface UpdateManifestListener {
    fun updateManifest(manifest: Manifest)
}
