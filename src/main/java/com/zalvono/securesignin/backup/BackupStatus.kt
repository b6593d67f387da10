/*
 * States of backup, stored by name through BackupSettingUtil.
 */
package com.zalvono.securesignin.backup

enum class BackupStatus { NORMAL, TURNED_OFF, SESSION_EXPIRED, REMOTE_DELETED }
