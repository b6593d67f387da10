/*
 * Generic store that keeps one value as a single JSON string under the key "data" in a preferences
 * DataStore. Subclasses supply the DataStore, the Gson type and the value for an empty store.
 * loadData and saveData block the calling thread on the DataStore through runBlocking. The
 * companion keeps one DataStore per file path, so repositories asking for the same name share one
 * instance.
 */
package com.zalvono.securesignin

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Keeps one value of type T as JSON in a preferences DataStore.
 */
abstract class BaseRepository<T> {
    abstract fun getDataStore(context: Context): DataStore<Preferences>
    abstract fun getTypeToken(): Type
    abstract fun getEmptyData(): T

    open fun loadData(context: Context): T = runBlocking {
        val json = getDataStore(context).data.first()[KEY_DATA]
        // Missing JSON, or JSON that Gson reads as null, gives getEmptyData(); for example, a new
        // install gets an empty list from AuthRepository.
        json?.let { gson.fromJson<T>(it, getTypeToken()) } ?: getEmptyData()
    }

    fun saveData(context: Context, data: T) {
        runBlocking {
            getDataStore(context).edit { it[KEY_DATA] = gson.toJson(data, getTypeToken()) }
        }
    }

    companion object {
        private val KEY_DATA = stringPreferencesKey("data")
        private val gson = Gson()
        private val dataStores = mutableMapOf<String, DataStore<Preferences>>()

        /** One DataStore per file, as DataStore requires. */
        @Synchronized
        fun dataStoreOf(context: Context, name: String): DataStore<Preferences> {
            val file = context.applicationContext.preferencesDataStoreFile(name)
            return dataStores.getOrPut(file.absolutePath) {
                PreferenceDataStoreFactory.create { file }
            }
        }
    }
}
