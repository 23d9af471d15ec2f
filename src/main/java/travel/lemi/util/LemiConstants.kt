/*
 * Holds app-wide constants and mutable package-level flags and positions that screens read and
 * write, plus setter functions for some of them. The vars are plain global state with no
 * synchronization, so any caller can change them at any time.
 */
package travel.lemi.util

const val FIRST_TAB = 0
const val SECOND_TAB = 1
var RELOAD_MARKET = false
const val CITY_SEARCH_HOME = "home"
const val CITY_SEARCH_LISTS = "lists"
const val CITY_SEARCH_MAP = "map"
const val CITY_SEARCH_MARKET = "market"
const val CITY_SEARCH_PLACE = "place"
const val CITY_SEARCH_SEARCH = "search"
/**
 * SELECT_LIST and sortedPosition start at -1, while the other position counters start at 0.
 */
var SELECT_LIST = -1
var SELECT_NAME = ""
var selectTab = false
var selectList = false
var createList = false
var selectPost = false
var COMMENTS = false
var COMMENTS_TAB = false
var ADDCITY = false
var marketTab = false
var authorLayout = true
var distanceLayout = false
var RELOAD_PEOPLE_SAYING = 0
var displayAmountsInGems = false
var sortedPosition = -1
var sortedPostPosition = 0
var relatedPosition = 0
var POST_TO_SELF = 0
var RELOAD_PRODUCTS = 0
var RELOAD_OFFERS = 0
var RELOAD_PEOPLE = true
var mSourceListID = ""
var mDestListID = ""

const val USER_AMBASSADOR = "ambassador"

const val CITY_SEARCH_SETTINGS = "city_search_settings"
const val CITY_MULTIPLE_SEARCH_SETTINGS = "CITY_MULTIPLE_SEARCH_SETTINGS"
const val MALE = "m"
const val NEUTRAL = "n"
const val FEMALE = "f"

// Setter forms some callers use for the vars above.
@JvmName("assignSelectTab") fun setSelectTab(value: Boolean) { selectTab = value }
/**
 * The JvmName annotations are needed because Kotlin already generates setSelectTab-style JVM
 * setters for these top-level vars, which would otherwise clash. Java callers therefore see these
 * functions as assignSelectTab and so on.
 */
@JvmName("assignMarketTab") fun setMarketTab(value: Boolean) { marketTab = value }
@JvmName("assignAuthorLayout") fun setAuthorLayout(value: Boolean) { authorLayout = value }
@JvmName("assignDistanceLayout") fun setDistanceLayout(value: Boolean) { distanceLayout = value }
@JvmName("assignSortedPosition") fun setSortedPosition(value: Int) { sortedPosition = value }
@JvmName("assignRelatedPosition") fun setRelatedPosition(value: Int) { relatedPosition = value }
