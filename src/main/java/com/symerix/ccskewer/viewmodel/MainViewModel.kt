/*
 * Holds the landing URL as read-only LiveData over a private mutable field, plus a swipe flag that
 * any holder can write and that starts false.
 */
package com.symerix.ccskewer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel: ViewModel() {

    private val _landingUrl = MutableLiveData<String>()
    val landingUrl: LiveData<String> get() = _landingUrl

    fun setLandingUrl(url: String) {
        _landingUrl.value = url
    }

    val isSwipeEnabled = MutableLiveData(false)

}
