/*
 * Runs the splash screen. On creation it fetches the FCM token, and requestInit sends the device
 * ID and token to the init repository. Each result is split into its own LiveData stream: a Data
 * result gives the auth token, splash image URL and landing URL, while Result and Error go to
 * responseResult or throwable. isDismiss and splashEnd are one-way flags, set to true by onClick
 * and setSplashEnd.
 */
package com.symerix.ccskewer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.messaging.FirebaseMessaging
import com.symerix.ccskewer.data.BaseRepositoryResult
import com.symerix.ccskewer.data.InitRepository
import com.symerix.ccskewer.data.ResponseInit
import com.symerix.ccskewer.data.ResponseResult

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val initRepository: InitRepository
) : ViewModel() {

    private val _responseResult = MutableLiveData<ResponseResult>()
    val responseResult: LiveData<ResponseResult> get() = _responseResult

    private val _throwable = MutableLiveData<Throwable>()
    val throwable: LiveData<Throwable> get() = _throwable

    private val _fcmToken = MutableLiveData<String>()
    val fcmToken: LiveData<String> get() = _fcmToken

    private val _token = MutableLiveData<String>()
    val token: LiveData<String> get() = _token

    private val _splashImageUrl = MutableLiveData<String>()
    val splashImageUrl: LiveData<String> get() = _splashImageUrl

    private val _landingUrl = MutableLiveData<String>()
    val landingUrl: LiveData<String> get() = _landingUrl

    private val _isDismiss = MutableLiveData(false)
    val isDismiss: LiveData<Boolean> get() = _isDismiss

    private val _splashEnd = MutableLiveData(false)
    val splashEnd: LiveData<Boolean> get() = _splashEnd

    /**
     * Each response field is posted only when it is non-null, so a missing splash image or landing
     * URL leaves any earlier value unchanged. Data fields use postValue, but Result and Error
     * assign value directly, and that needs the callback to run on the main thread.
     */
    fun requestInit(deviceId: String, fcmToken: String): Job = viewModelScope.launch {
        initRepository.requestInit(deviceId, fcmToken) { result ->
            when (result) {
                is BaseRepositoryResult.Data -> {
                    (result.data as? ResponseInit)?.let {
                        // 토큰
                        it.token?.apply {
                            _token.postValue(this)
                        }
                        // 사이트 정보
                        it.site?.let { site ->
                            site.brandInfo?.let { info ->
                                // 앱실행 이미지 URL
                                info.splashImageUrl?.apply {
                                    _splashImageUrl.postValue(this)
                                }
                                // 랜딩 URL(앱실행 이미지의 클릭 URL)
                                info.landingUrl?.apply {
                                    _landingUrl.postValue(this)
                                }
                            }
                        }
                    }
                }
                is BaseRepositoryResult.Result -> {
                    _responseResult.value = result.result
                }
                is BaseRepositoryResult.Error -> {
                    _throwable.value = result.throwable
                }
            }
        }
    }

    /**
     * A failed token fetch posts an empty string instead of nothing, so fcmToken observers get a
     * value in both branches once the task completes.
     */
    init {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                _fcmToken.postValue("")
            } else {
                _fcmToken.postValue(task.result)
            }
        }
    }

    /**
     * postValue lets this be called from any thread; observers see true on a later main-thread
     * pass.
     */
    fun setSplashEnd() {
        _splashEnd.postValue(true)
    }

    fun onClick() {
        _isDismiss.value = true
    }

}
