package com.dalsafen.ssr

import android.content.Context
import androidx.lifecycle.MutableLiveData

/**
 * Holds the PNG bytes of the last screenshot taken while not recording.
 */
class MediaProjectionServiceLiveData {
    val nonRecordLiveData = MutableLiveData<ByteArray>()

    fun observeNonRecordLiveData(context: Context): ByteArray? {
        return nonRecordLiveData.value
    }

    companion object {
        @JvmField
        val instance = MediaProjectionServiceLiveData()
    }
}
