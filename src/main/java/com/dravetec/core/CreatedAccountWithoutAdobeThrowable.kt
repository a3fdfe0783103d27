/*
 * Exception type signalling an account created without Adobe.
 */
package com.dravetec.core

class CreatedAccountWithoutAdobeThrowable : AmcThrowable(CREATED_ACCOUNT_WITHOUT_ADOBE)
