/*
 * Holds one process-wide Context in a static field; initialize must run before getContext, or
 * lateinit access throws.
 */
package com.symerix.ccskewer

import android.content.Context

class CommonContext {
    companion object {
        private lateinit var mContext: Context

        @JvmStatic
        fun initialize(context: Context) {
            mContext = context
        }

        fun getContext(): Context {
            return mContext
        }
    }
}
