// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Google Places SDK, pre-4 API),
// which can't run here. The stand-in client ignores the filter.
package com.google.android.libraries.places.api.model

enum class TypeFilter { ADDRESS }
