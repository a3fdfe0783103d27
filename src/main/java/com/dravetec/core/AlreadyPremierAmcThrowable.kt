/*
 * Exception type signalling that the user already has premier.
 */
package com.dravetec.core

class AlreadyPremierAmcThrowable : AmcThrowable(ALREADY_PREMIER)
