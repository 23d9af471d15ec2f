// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the request SettingsClient.checkLocationSettings takes (the check itself only looks at the GPS provider).
package com.google.android.gms.location

class LocationSettingsRequest private constructor() {
    class Builder {
        fun addLocationRequest(request: LocationRequest): Builder = this

        fun setAlwaysShow(show: Boolean): Builder = this

        fun build(): LocationSettingsRequest = LocationSettingsRequest()
    }
}
