// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the status codes SettingsClient.checkLocationSettings fails with.
package com.google.android.gms.location

import com.google.android.gms.common.api.CommonStatusCodes

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}
