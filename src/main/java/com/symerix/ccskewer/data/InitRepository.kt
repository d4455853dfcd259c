/*
 * Registers the device by posting its ID and FCM token as JSON. It then sorts the server's answer
 * into a BaseRepositoryResult and hands it to the callback.
 */
package com.symerix.ccskewer.data

import com.fasterxml.jackson.databind.ObjectMapper
import com.symerix.ccskewer.network.HttpDefine

import java.net.URL
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitRepository @Inject constructor() {

    private val mapper = ObjectMapper()

    suspend fun requestInit(deviceId: String, fcmToken: String, callback: (BaseRepositoryResult) -> Unit) {
        val result = try {
            withContext(Dispatchers.IO) {
                val connection = URL(HttpDefine.init).openConnection().apply { doOutput = true }
                mapper.writeValue(connection.outputStream, mapOf("deviceId" to deviceId, "fcmToken" to fcmToken))
                val answer = mapper.readTree(connection.inputStream)
                val result = mapper.treeToValue(answer["result"], ResponseResult::class.java)
                // Code 0 means success, and only then is data parsed. For example, code 1 with the
                // message "deviceId is required" comes back as a Result for the caller to show.
                if (result.code == 0) {
                    BaseRepositoryResult.Data(mapper.treeToValue(answer["data"], ResponseInit::class.java))
                } else {
                    BaseRepositoryResult.Result(result)
                }
            }
        } catch (e: Exception) {
            BaseRepositoryResult.Error(e)
        }
        callback(result)
    }
}
