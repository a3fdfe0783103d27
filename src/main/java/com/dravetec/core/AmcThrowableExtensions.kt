/*
 * Message constants plus Throwable checks that classify AmcThrowable errors by exact message text,
 * so callers can branch on account outcomes.
 */
package com.dravetec.core

const val ALREADY_PREMIER = "User is already premiere"
const val CREATED_ACCOUNT_WITHOUT_PREMIER = "User has account; No Purchase"
const val CREATED_ACCOUNT_WITHOUT_ADOBE = "User has account; No Adobe"

fun Throwable.isAlreadyPremierThrowable() = this is AmcThrowable && this.message == ALREADY_PREMIER

fun Throwable.isCreatedWithoutPurchase() = this is AmcThrowable && this.message == CREATED_ACCOUNT_WITHOUT_PREMIER

/**
 * Since && binds before ||, any CreatedAccountWithoutAdobeThrowable matches even without the
 * message check.
 */
fun Throwable.isCreatedWithoutAdobe() = this is AmcThrowable && this.message == CREATED_ACCOUNT_WITHOUT_ADOBE ||
        this is CreatedAccountWithoutAdobeThrowable
