/*
 * Holds the authenticator list. loadData reads it from the "auth_list" DataStore and caches it in
 * dataList, which the other methods read and change in memory. updateData changes only the cache,
 * so saveData(context) must follow to persist it; addAuth loads the list if needed and persists it
 * at once. Before the first loadData, getDataOrEmpty gives an empty list and getDataOrThrow
 * throws.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.BaseRepository
import java.lang.reflect.Type

object AuthRepository : BaseRepository<MutableList<AuthModel>>() {
    private var dataList: MutableList<AuthModel>? = null

    override fun getDataStore(context: Context): DataStore<Preferences> = dataStoreOf(context, "auth_list")

    /**
     * The anonymous TypeToken keeps the element type, so Gson builds AuthModel objects rather than
     * maps.
     */
    override fun getTypeToken(): Type = object : TypeToken<MutableList<AuthModel>>() {}.type

    override fun getEmptyData(): MutableList<AuthModel> = mutableListOf()

    @Synchronized
    override fun loadData(context: Context): MutableList<AuthModel> =
        super.loadData(context).also { dataList = it }

    fun getDataOrEmpty(): List<AuthModel> = dataList ?: emptyList()

    fun getDataOrThrow(): List<AuthModel> = dataList ?: throw IllegalStateException("Authenticators not loaded")

    /** Replaces the stored entry that has the same authenticator id. */
    @Synchronized
    fun updateData(authModel: AuthModel) {
        val list = dataList ?: return
        val index = list.indexOfFirst { it.authenticatorId == authModel.authenticatorId }
        // An id not in the list changes nothing.
        if (index >= 0) list[index] = authModel
    }

    fun saveData(context: Context) {
        saveData(context, dataList ?: return)
    }

    /** Returns true when the authenticator is new, false when it replaced a stored one. */
    @Synchronized
    fun addAuth(context: Context, authModel: AuthModel): Boolean {
        val list = dataList ?: loadData(context)
        val index = list.indexOfFirst { it.authenticatorId == authModel.authenticatorId }
        if (index >= 0) list[index] = authModel else list.add(authModel)
        saveData(context, list)
        return index < 0
    }
}
