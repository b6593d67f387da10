/*
 * Declares the Preferences DataStore behind UpdatedList, named "app_info_updated_list", and on
 * first access migrates a SharedPreferences file of the same name into it.
 */
package com.zalvono.securesignin

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val PREF_NAME = "app_info_updated_list"
internal val Context.updatedListDataStore: DataStore<Preferences> by preferencesDataStore(
        name = PREF_NAME,
        produceMigrations = { context -> listOf(SharedPreferencesMigration(context, PREF_NAME)) }
)
