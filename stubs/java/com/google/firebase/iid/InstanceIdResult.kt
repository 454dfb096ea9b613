// Stand-in for Firebase's InstanceIdResult: this installation's messaging token. The real Firebase
// client talks only to Google's servers with a Google project's keys, which are not available here.
package com.google.firebase.iid

interface InstanceIdResult {
    /**
     * No id, unlike the real result.
     */
    val token: String
}
