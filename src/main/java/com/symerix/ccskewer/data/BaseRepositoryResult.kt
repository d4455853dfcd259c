/*
 * A repository outcome: parsed data, the server's refusing result, or a thrown error.
 */
package com.symerix.ccskewer.data

sealed class BaseRepositoryResult {
    data class Data(val data: Any?) : BaseRepositoryResult()
    data class Result(val result: ResponseResult) : BaseRepositoryResult()
    data class Error(val throwable: Throwable) : BaseRepositoryResult()
}
