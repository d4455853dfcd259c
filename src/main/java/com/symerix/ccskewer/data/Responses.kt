/*
 * Jackson targets. Giving every parameter a default creates the no-argument constructor, and
 * absent fields stay null or 0.
 */
package com.symerix.ccskewer.data

data class ResponseResult(var code: Int = 0, var message: String? = null)

data class ResponseInit(var token: String? = null, var site: Site? = null) {
    data class Site(var brandInfo: BrandInfo? = null)

    data class BrandInfo(var splashImageUrl: String? = null, var landingUrl: String? = null)
}
