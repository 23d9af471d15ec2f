// Stand-in for com.google.android.gms.location (fused location, Google Play services), which can't run here:
// the result of a successful SettingsClient.checkLocationSettings.
package com.google.android.gms.location

class LocationSettingsResponse
