/*
 * Takes the configured ipConsumptionUrl, removing every "loc_pos_app" occurrence; missing config
 * gives an empty string.
 */
package com.dravetec.core.model.databuf

import com.dravetec.core.CoreAppClass

internal fun getBaseUrl() = CoreAppClass.config?.app?.appKeys?.ipConsumptionUrl.orEmpty().let {
  if (it.contains("loc_pos_app")) {
    it.replace("loc_pos_app", "")
  } else {
    it
  }
}
