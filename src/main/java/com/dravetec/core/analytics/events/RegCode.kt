/*
 * Lets events expose a registration code through one read-only property, whatever class they
 * extend.
 */
package com.dravetec.core.analytics.events

interface RegCode {

    val regCode: String

}
