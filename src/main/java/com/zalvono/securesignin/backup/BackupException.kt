package com.zalvono.securesignin.backup

/** A backup failure that the settings screen explains to the user. */
open class BackupException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Another device's backup is stored for the account; replacing it needs the user's consent. */
class BackupExistException : BackupException("Another device's backup exists")

class BackupFormatNotSupportException(message: String? = null) : BackupException(message)

class BackupOtpTooManyException(message: String? = null) : BackupException(message)

class BackupAuthTooManyException(message: String? = null) : BackupException(message)

class BackupBothTooManyException(message: String? = null) : BackupException(message)

/** The server cannot provide the account's backup key; [detailCause] tells why. */
class BackupKeyUnavailableException(val detailCause: Throwable? = null) :
    BackupException("Backup key unavailable", detailCause)

class BackupTimeDriftException : BackupException("System time drifts from the server time")
