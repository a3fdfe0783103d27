/*
 * Shared string constant naming the voyager premier type.
 */
package com.dravetec.core

const val voyagerPremierType = "voyager"
