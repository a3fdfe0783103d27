/*
 * Marker annotation built on javax.inject's @Scope, used to bind injected instances to one shared
 * lifetime.
 */
package com.dravetec.core.di.scope;

import javax.inject.Scope;

@Scope
public @interface DataPresenter {
}
