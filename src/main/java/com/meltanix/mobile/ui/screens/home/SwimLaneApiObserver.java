/*
 * Base API observer that keeps the swim-lane module its request belongs to, so subclass callbacks
 * can update that lane.
 */
package com.meltanix.mobile.ui.screens.home;

import com.dravetec.core.api.ApiObserver;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;

abstract class SwimLaneApiObserver<T> extends ApiObserver<T> {
    Manifest.Module module;

    SwimLaneApiObserver(Manifest.Module module) {
        this.module = module;
    }
}
