// Stand-in for Firebase App Check, which no registry here serves: it checks nothing.
package com.google.firebase.appcheck

import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory

object FirebaseAppCheck {
    fun getInstance() = this

    /**
     * Installs nothing here, unlike Firebase App Check.
     */
    fun installAppCheckProviderFactory(factory: DebugAppCheckProviderFactory) {}
}
