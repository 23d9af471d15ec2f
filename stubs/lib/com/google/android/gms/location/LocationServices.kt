// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// LocationServices hands out clients that read Android's own LocationManager instead.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context): SettingsClient = SettingsClient(context)
}
