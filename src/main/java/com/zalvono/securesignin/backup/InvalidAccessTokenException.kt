/*
 * An IOException for a rejected auth token; every message starts with a fixed prefix.
 */
package com.zalvono.securesignin.backup

import java.io.IOException

class InvalidAccessTokenException(msg: String = "") : IOException("Auth token invalid. $msg")
