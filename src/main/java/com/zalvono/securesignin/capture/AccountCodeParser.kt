package com.zalvono.securesignin.capture

class AccountCodeParser {
    /** The DSM is too old for this kind of sign-in. */
    class NeedUpdateDSMException : Exception("The DSM needs an update")
}
