// Data for the stand-in of the Google Places SDK (see Places.kt): the places the stand-in PlacesClient
// knows, with made-up ids, phone numbers and example.com sites, and two solid-colour photos each (none
// for Central Park).
package com.google.android.libraries.places.api

import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place

/**
 * Builds the table lazily on first use; place() derives each phone number from the id length, so
 * "place_louvre" (12 characters) gets "+00 0000 1012", and each site from the id without "place_".
 */
internal object PlacesData {
    val places: List<Place> by lazy {
        listOf(
            place("place_victoria_peak", "Victoria Peak", "128 Peak Road, The Peak, Hong Kong", 22.2759, 114.1455, 0xff2e7d32.toInt()),
            place("place_tian_tan_buddha", "Tian Tan Buddha", "Ngong Ping Road, Lantau Island, Hong Kong", 22.2540, 113.9050, 0xffc62828.toInt()),
            place("place_star_ferry_pier", "Star Ferry Pier", "Salisbury Road, Tsim Sha Tsui, Kowloon, Hong Kong", 22.2937, 114.1686, 0xff1565c0.toInt()),
            place("place_temple_street", "Temple Street Night Market", "Temple Street, Yau Ma Tei, Kowloon, Hong Kong", 22.3069, 114.1700, 0xffef6c00.toInt()),
            place("place_man_mo_temple", "Man Mo Temple", "124-126 Hollywood Road, Sheung Wan, Hong Kong", 22.2840, 114.1500, 0xff6a1b9a.toInt()),
            place("place_hong_kong_park", "Hong Kong Park", "19 Cotton Tree Drive, Central, Hong Kong", 22.2776, 114.1616, 0xff00838f.toInt()),
            place("place_louvre", "Louvre Museum", "Rue de Rivoli, 75001 Paris, France", 48.8606, 2.3376, 0xff5d4037.toInt()),
            place("place_central_park", "Central Park", "New York, NY, USA", 40.7829, -73.9654, null)
        )
    }

    private fun place(id: String, name: String, address: String, lat: Double, lng: Double, color: Int?): Place =
        Place(
            id, name, address, "+00 0000 " + (1000 + id.length), LatLng(lat, lng),
            Uri.parse("https://example.com/" + id.removePrefix("place_")),
            color?.let { listOf(PhotoMetadata("Stand-in photo 1 of $name", it), PhotoMetadata("Stand-in photo 2 of $name", it)) }
        )
}
