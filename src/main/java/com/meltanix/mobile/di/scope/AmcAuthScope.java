/*
 * Runtime-retained Dagger scope annotation marking the auth screens' presenter bindings.
 */
package com.meltanix.mobile.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AmcAuthScope {
}
