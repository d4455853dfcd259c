// Stand-in for Firebase App Check's debug provider factory, which no registry here serves.
package com.google.firebase.appcheck.debug

object DebugAppCheckProviderFactory {
    fun getInstance() = this
}
