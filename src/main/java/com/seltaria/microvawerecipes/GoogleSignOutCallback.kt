/*
 * Receives the Status from the Google sign-out started in AccountActivity.signOut; onResult
 * forwards it to an empty handler.
 */
package com.seltaria.microvawerecipes

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

object GoogleSignOutCallback : ResultCallback<Status> {
    fun onSignOutResult(result: Status) {
        // The sign-out result needs no handling.
    }

    override fun onResult(result: Status) {
        onSignOutResult(result)
    }
}
