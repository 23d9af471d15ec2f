// Stand-in for com.kc.unsplash (an Unsplash API client), which is not served here: one photo of the search
// results ({"urls":{"regular":..,"thumb":..},"user":{"name":..}}), read by Gson.
package com.kc.unsplash.models

class Photo(val urls: Urls = Urls(), val user: User = User())

class Urls(val regular: String = "", val thumb: String = "")

class User(val name: String = "")
