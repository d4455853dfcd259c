/*
 * Site URLs built on the server_url string, which is read from resources again on each access.
 * main is that string followed by a slash.
 */
package com.symerix.ccskewer.network

import com.symerix.ccskewer.CommonContext
import com.symerix.ccskewer.R

object HttpDefine {
    private val server get() = CommonContext.getContext().getString(R.string.server_url)

    val main get() = "$server/"
    val mypage get() = "$server/mypage"
    val notify get() = "$server/notify"
    val order get() = "$server/order"
    val init get() = "$server/api/init"
}
