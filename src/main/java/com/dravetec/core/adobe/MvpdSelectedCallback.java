/*
 * Callback that receives the Mvpd a user picked.
 */
package com.dravetec.core.adobe;

import com.dravetec.core.model.amcn.feeds.schema.Mvpd;

public interface MvpdSelectedCallback {
    void onSelected(Mvpd mvpd);
}
