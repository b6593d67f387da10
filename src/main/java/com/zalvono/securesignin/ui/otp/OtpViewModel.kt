/*
 * Keeps the screen's OtpItem wrappers, built from OtpRepository data, beside a filtered list, and
 * writes order changes back into the repository's shared list before saving. buildListItems and
 * saveData synchronize on the view model, so a rebuild and a save cannot interleave.
 * isOtpHideByDefault sets each item's initial hidden state.
 */
package com.zalvono.securesignin.ui.otp

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.SingleLiveEvent

class OtpViewModel(application: Application) : AndroidViewModel(application) {
    val listData: LiveData<MutableList<OtpData>> = OtpRepository.liveDataList

    val listItems = mutableListOf<OtpItem>()
    val filterListItems = mutableListOf<OtpItem>()
    var isActionMode = MutableLiveData(false)
    var isOtpHideByDefault = MutableLiveData(false)
    var scrollToNewborn: MutableLiveData<Boolean> = SingleLiveEvent(false)

    private val context: Context
        get() {
            return getApplication()
        }

    init {
        // Runs while isOtpHideByDefault is still false, so every item starts with its code
        // visible.
        buildListItems()
    }

    @Synchronized
    fun buildListItems() {
        // With no repository data, the method returns early and the existing items are kept.
        val dataList = OtpRepository.getDataOrNull() ?: return
        listItems.clear()

        val newborn = OtpRepository.newbornData
        for (data in dataList) {
            listItems.add(
                OtpItem(
                    data,
                    isOtpHideByDefault.value == true && data != newborn
                )
            )
        }
    }

    @Synchronized
    fun saveData() {
        // Equal sizes mean the filtered list holds every item, so its order becomes the saved
        // order; a differing id sequence marks a reorder via setSortedTime.
        val saveList = if (listItems.size == filterListItems.size) {
            if (listItems.map { it.otpData.id } != filterListItems.map { it.otpData.id }) {
                OtpRepository.setSortedTime(context)
            }
            filterListItems.map {
                it.otpData
            }
        } else {
            listItems.map {
                it.otpData
            }
        }
        // update list data in place, keeping the same reference
        listData.value?.let {
            it.clear()
            it.addAll(saveList)
        }
        OtpRepository.saveDataAndScheduleBackup(context)
    }

    fun resetIsOtpHide() {
        for (item in listItems) {
            // Unlike buildListItems, this applies the default to the newborn entry too.
            item.isOtpHide = isOtpHideByDefault.value == true
        }
    }
}
