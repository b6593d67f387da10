package com.zalvono.securesignin.auth

/** The kind of server an authenticator signs in to; analytics use the lower-cased name. */
enum class AuthService { DSM, SA, C2 }
