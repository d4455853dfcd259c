/*
 * An open AppCompatActivity subclass whose onCreate only calls the superclass implementation,
 * adding nothing.
 */
package com.symerix.labs.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
