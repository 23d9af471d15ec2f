// Stand-in for com.kc.unsplash (an Unsplash API client), which is not served here: one page of search results,
// as Gson reads it from {"total":N,"results":[...]}.
package com.kc.unsplash.models

class SearchResults(val total: Int = 0, val results: List<Photo> = emptyList())
