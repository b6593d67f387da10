/*
 * Holds a dialog's text: an optional title and a required message.
 */
package com.zalvono.securesignin.ui

data class AlertDialogData(val title: String?, val message: String)
