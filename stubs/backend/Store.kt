// Replacement backend for the app's API (in-memory store and JSON rendering); see StubBackend.kt.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.SecureRandom
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ApiError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

typealias J = Map<String, Any?>

fun obj(vararg pairs: Pair<String, Any?>): J = linkedMapOf(*pairs)

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
private val DAY = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneOffset.UTC)
fun iso(d: Date): String = ISO.format(d.toInstant())
fun day(d: Date): String = DAY.format(d.toInstant())

fun JsonObject.s(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.i(k: String, def: Int = 0): Int = get(k)?.takeUnless { it.isJsonNull }?.asInt ?: def
fun JsonObject.d(k: String): Double? = get(k)?.takeUnless { it.isJsonNull }?.asDouble
fun JsonObject.b(k: String): Boolean = get(k)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
fun JsonObject.strs(k: String): List<String> = (get(k) as? JsonArray)?.map { it.asString } ?: emptyList()
fun JsonObject.o(k: String): JsonObject? = get(k) as? JsonObject

/** Great-circle distance in metres. */
fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.toRadians(1.0)
    val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(a))
}

fun slugify(s: String): String = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

class UserRec(val id: String, var username: String, var name: String) {
    var email: String? = null
    var phoneCountry: String? = null
    var phoneNumber: String? = null
    var salt = ""
    var hash = ""
    var bio: String? = null
    var pronouns: String? = null
    var birthdayMonth = 0
    var birthdayDay = 0
    var pictureId: String? = null
    var coverId: String? = null
    val socials = linkedMapOf<String, String>()
    var homeCity: String? = null
    val extraCities = mutableListOf<String>()
    var isBusiness = false
    var isUniversal = false
    var role: String? = null
    var businessPlan: String? = null
    var patron: String? = null
    var ambassador = false
    var theme: String? = null
    var stories: List<JsonObject> = emptyList()
    var tag = ""
    var gems = 0
    val analytics = linkedMapOf<String, Int>()
    val follows = linkedSetOf<String>()
    val blocks = mutableSetOf<String>()
    val hidden = mutableSetOf<String>()
    val recent = mutableListOf<String>()
    val dismissed = mutableSetOf<String>()
}

class ListRec(val id: String, var ownerId: String, var title: String) {
    var isPrivate = false
    var isRestricted = false
    var pinned = false
    var slug = "new-list"
    var coverId: String? = null
    var intro: String? = null
    val cards = mutableListOf<String>()
    val writeups = linkedMapOf<String, String>()
    val genres = linkedMapOf<String, String>()
    val photos = linkedMapOf<String, List<String>>()
    val langs = linkedMapOf<String, String>()
    val addedBy = linkedMapOf<String, String>()
    val collaborators = mutableListOf<String>()
    val likes = mutableSetOf<String>()
    val bookmarks = mutableSetOf<String>()
    val cardLikes = mutableMapOf<String, MutableSet<String>>()
    var views = 0
    val created = Date()
    var updated = Date()
}

class CardRec(val id: String, var name: String) {
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var website: String? = null
    var categories = listOf<String>()
    var lng: Double? = null
    var lat: Double? = null
    val googlePlaceIds = mutableListOf<String>()
    var ownerId: String? = null
    var creatorId: String? = null
    var online = false
    var pictures = listOf<String>()
    var extra = JsonObject()
}

class PostRec(val id: String, var listId: String, val cardId: String, val userId: String, val created: Date = Date())
class RemarkRec(val id: String, val listId: String, val cardId: String?, val userId: String, val text: String, val created: Date = Date())
class NotifRec(
    val id: String, val to: String, val type: String, val text: String, val actor: String?,
    val listId: String? = null, val cardId: String? = null, val remarkId: String? = null, val gems: Int? = null,
    var claimed: Boolean = false, val created: Date = Date()
)
class PicRec(val id: String, val ownerId: String?, var url: String, val credit: String?) {
    var width: Int? = null
    var height: Int? = null
    var bytes: ByteArray? = null
    var color: String? = null
}
class CityRec(
    val id: String, val name: String, val subtitle: String, val country: String, val lat: Double, val lng: Double,
    val zoom: Int?, val color: String?, val banner: String?, val pictureId: String?
)
class PurchaseRec(val id: String, val userId: String, val couponId: String, val secret: String, val created: Date = Date()) {
    var used = false
    var removed = false
}
class TxRec(val id: String, val userId: String, val title: String, val subtitle: String, val value: Int, val pictureId: String?, val date: Date = Date())

/** All state of the replacement backend. Callers hold its monitor while they use it. */
class Store(dataFile: File, val mediaBase: () -> String) {
    private val counter = AtomicLong()
    private val random = SecureRandom()
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    val users = linkedMapOf<String, UserRec>()
    val tokens = hashMapOf<String, String>()
    val forgotSessions = mutableSetOf<String>()
    val lists = linkedMapOf<String, ListRec>()
    val cards = linkedMapOf<String, CardRec>()
    val posts = mutableListOf<PostRec>()
    val remarks = mutableListOf<RemarkRec>()
    val notifications = mutableListOf<NotifRec>()
    val pictures = linkedMapOf<String, PicRec>()
    val cities = linkedMapOf<String, CityRec>()
    val purchases = mutableListOf<PurchaseRec>()
    val transactions = mutableListOf<TxRec>()
    val placeCards = hashMapOf<String, String>()
    val phoneCodes = hashMapOf<String, String>()
    val verifiedPhones = mutableSetOf<String>()
    val resetCodes = hashMapOf<String, String>()
    val events = mutableListOf<J>()
    val reports = mutableListOf<J>()
    val countries = byId(data, "countries", "id")
    val categories = byId(data, "categories", "_id")
    val places = byId(data, "places", "id")
    val products = byId(data, "products", "_id")
    val coupons = byId(data, "coupons", "_id")
    val loyalty = byId(data, "loyalty", "_id")
    val exhibitions = byId(data, "exhibitions", "_id")
    val groups = byId(data, "groups", "_id")

    private fun byId(d: JsonObject, key: String, idKey: String): LinkedHashMap<String, JsonObject> =
        linkedMapOf(*((d.get(key) as? JsonArray)?.map { it.asJsonObject.let { o -> o.s(idKey)!! to o } } ?: emptyList()).toTypedArray())

    init {
        (data.get("pictures") as? JsonArray)?.forEach {
            val o = it.asJsonObject
            pictures[o.s("_id")!!] = PicRec(o.s("_id")!!, null, "", o.s("credit")).apply {
                width = o.i("width", 64); height = o.i("height", 64); color = o.s("color")
            }
        }
        (data.get("cities") as? JsonArray)?.forEach {
            val o = it.asJsonObject
            cities[o.s("id")!!] = CityRec(
                o.s("id")!!, o.s("name")!!, o.s("subtitle") ?: "", o.s("country") ?: "", o.d("latitude")!!, o.d("longitude")!!,
                o.get("zoom")?.takeUnless { z -> z.isJsonNull }?.asInt, o.s("color"), o.s("banner"), o.s("picture")
            )
        }
        (data.get("users") as? JsonArray)?.forEach {
            val o = it.asJsonObject
            val u = UserRec(o.s("_id")!!, o.s("username")!!, o.s("name")!!)
            u.email = o.s("email"); u.bio = o.s("bio"); u.role = o.s("role"); u.isBusiness = o.b("isBusiness")
            u.isUniversal = o.b("isUniversal"); u.businessPlan = o.s("business_plan"); u.patron = o.s("patron_status")
            u.pictureId = o.s("picture"); u.coverId = o.s("coverPhoto"); u.homeCity = o.s("home_city"); u.theme = o.s("profile_theme")
            u.stories = (o.get("stories") as? JsonArray)?.map { s -> s.asJsonObject } ?: emptyList()
            setPassword(u, o.s("password") ?: newSecret())
            users[u.id] = u
        }
        (data.get("cards") as? JsonArray)?.forEach { cardFromData(it.asJsonObject.s("_id")!!, it.asJsonObject) }
    }

    fun newId(): String = String.format("%08x%016x", System.currentTimeMillis() / 1000, counter.incrementAndGet())
    fun newSecret(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun newCode(): String = "%04d".format(random.nextInt(10000))

    fun cardFromData(id: String, o: JsonObject, creator: String? = null): CardRec {
        val c = CardRec(id, o.s("name")!!)
        c.address = o.s("address"); c.phone = o.s("phone"); c.email = o.s("email"); c.website = o.s("website")
        c.categories = o.strs("categories"); c.ownerId = o.s("owner"); c.creatorId = creator; c.online = o.b("online")
        c.pictures = o.strs("pictures"); c.googlePlaceIds += o.strs("googlePlaceIds")
        (o.get("location") as? JsonArray)?.let { c.lng = it[0].asDouble; c.lat = it[1].asDouble }
        c.extra = o.o("extra") ?: JsonObject()
        cards[id] = c
        return c
    }

    // ---- passwords and tokens

    private fun hashOf(password: String, salt: String): String {
        val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), 10000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded.joinToString("") { "%02x".format(it) }
    }

    fun setPassword(u: UserRec, password: String) {
        u.salt = newSecret(); u.hash = hashOf(password, u.salt)
    }

    fun checkPassword(u: UserRec, password: String) = u.hash == hashOf(password, u.salt)

    fun issueToken(u: UserRec): String = newSecret().also { tokens[it] = u.id }

    // ---- lookups and relations

    fun user(idOrName: String): UserRec? {
        val key = idOrName.removePrefix("@")
        return users[key] ?: users.values.firstOrNull { it.username.equals(key, true) }
    }

    fun followers(u: UserRec) = users.values.filter { u.id in it.follows }
    fun blockedEither(a: UserRec?, b: String) = a != null && (b in a.blocks || a.id in (users[b]?.blocks ?: emptySet<String>()))

    fun friendship(v: UserRec?, u: UserRec): String {
        if (v == null || v.id == u.id) return "NONE"
        val out = u.id in v.follows
        val inc = v.id in u.follows
        return if (out && inc) "MUTUAL" else if (out) "OUTGOING" else if (inc) "INCOMING" else "NONE"
    }

    fun canEdit(l: ListRec, v: UserRec?) = v != null && (l.ownerId == v.id || v.id in l.collaborators)
    fun canSee(l: ListRec, v: UserRec?): Boolean =
        canEdit(l, v) || !l.isPrivate || (l.isRestricted && v != null && l.ownerId in v.follows)

    fun listsOf(u: UserRec, v: UserRec?) = lists.values.filter { (it.ownerId == u.id || u.id in it.collaborators) && canSee(it, v) }
        .sortedWith(compareByDescending<ListRec> { it.pinned }.thenByDescending { it.created })

    fun visiblePost(p: PostRec, v: UserRec?): Boolean {
        val l = lists[p.listId] ?: return false
        return canSee(l, v) && !blockedEither(v, p.userId) && (v == null || p.id !in v.hidden && p.cardId !in v.hidden)
    }

    fun nearestCity(lat: Double?, lng: Double?): CityRec? =
        if (lat == null || lng == null) null else cities.values.minByOrNull { haversine(lat, lng, it.lat, it.lng) }

    fun cardCity(c: CardRec) = nearestCity(c.lat, c.lng)

    fun notify(to: String, type: String, text: String, actor: String?, listId: String? = null, cardId: String? = null,
               remarkId: String? = null, gems: Int? = null) {
        if (to == actor || users[to] == null) return
        notifications += NotifRec(newId(), to, type, text, actor, listId, cardId, remarkId, gems)
    }

    fun dropCardData(l: ListRec, cardId: String) {
        l.cards.remove(cardId); l.writeups.remove(cardId); l.genres.remove(cardId); l.photos.remove(cardId)
        l.langs.remove(cardId); l.addedBy.remove(cardId); l.cardLikes.remove(cardId)
        posts.removeAll { it.listId == l.id && it.cardId == cardId }
    }

    fun uniqueSlug(owner: String, title: String, except: String?): String {
        val base = slugify(title).ifEmpty { return "new-list" }
        var slug = base
        var n = 1
        while (lists.values.any { it.ownerId == owner && it.slug == slug && it.id != except }) slug = "$base-${++n}"
        return slug
    }

    // ---- rendering (everything relative to the viewer v)

    fun pic(id: String?): J? {
        val p = pictures[id ?: return null] ?: return null
        val url = if (p.url == "placeholder" || p.url.startsWith("http")) p.url else "${mediaBase()}${p.id}.jpg"
        return obj("_id" to p.id, "url" to url, "credit" to p.credit, "shape" to null, "width" to p.width, "height" to p.height)
    }

    fun cityJson(c: CityRec?, lists: List<J>? = null): J? = c?.let {
        obj("id" to it.id, "name" to it.name, "subtitle" to it.subtitle, "zoom" to it.zoom, "color" to it.color,
            "banner" to it.banner, "longitude" to it.lng, "latitude" to it.lat, "picture" to pic(it.pictureId),
            "lists" to lists, "selected" to false, "isHeader" to false)
    }

    fun categoryJson(id: String?): J? = categories[id ?: ""]?.let { obj("_id" to it.s("_id"), "name" to it.s("name"), "top" to (it.s("top") ?: "")) }

    fun vanity(u: UserRec, v: UserRec?): J {
        val ls = listsOf(u, v)
        val cs = ls.flatMap { it.cards }.distinct().mapNotNull { cards[it] }
        val cityIds = cs.mapNotNull { cardCity(it)?.id }.toSet()
        return obj("places" to cs.size, "countries" to cityIds.map { cities[it]!!.country }.toSet().size, "cities" to cityIds.size,
            "badges" to 0, "rewards" to 0, "followers" to followers(u).size, "following" to u.follows.size,
            "bookmarks" to lists.values.count { u.id in it.bookmarks },
            "recommendations" to ls.sumOf { l -> l.genres.values.count { it == "recommendation" } })
    }

    fun simpleUser(u: UserRec, v: UserRec?): J = obj("_id" to u.id, "username" to u.username, "name" to u.name,
        "coverPhoto" to pic(u.coverId), "profile_theme" to (u.theme ?: ""), "bio" to (u.bio ?: ""),
        "friendship" to friendship(v, u), "picture" to pic(u.pictureId))

    fun userJson(u: UserRec, v: UserRec?, full: Boolean = false): J {
        val self = v?.id == u.id
        val m = linkedMapOf<String, Any?>(
            "_id" to u.id, "name" to u.name, "username" to u.username, "picture" to pic(u.pictureId),
            "email" to if (self) u.email else null, "phone_country" to if (self) u.phoneCountry else null,
            "phone_number" to if (self) u.phoneNumber else null, "bio" to (u.bio ?: ""), "patron_status" to (u.patron ?: ""),
            "num_following" to u.follows.size, "num_followers" to followers(u).size,
            "collections" to if (full) listsOf(u, v).map { listJson(it, v) } else null,
            "friendship" to friendship(v, u), "role" to u.role, "vanity" to if (full) vanity(u, v) else null,
            "ambassador" to u.ambassador, "isUniversal" to u.isUniversal, "blocked" to (v != null && u.id in v.blocks),
            "pronouns" to (u.pronouns ?: ""), "birthdayMonth" to u.birthdayMonth, "gems" to if (self) u.gems else 0,
            "birthdayDay" to u.birthdayDay, "isHeader" to false, "isFromRecentChat" to false, "lastMessage" to ""
        )
        for (k in listOf("facebook", "instagram", "linkedin", "pinterest", "snapchat", "tiktok", "twitter", "website", "youtube"))
            m["social_$k"] = u.socials["social_$k"] ?: ""
        val owned = if (full) cards.values.filter { it.ownerId == u.id } else emptyList()
        m += listOf(
            "home_city" to cityJson(cities[u.homeCity]), "additional_cities" to u.extraCities.mapNotNull { cityJson(cities[it]) },
            "isBusiness" to u.isBusiness, "coverPhoto" to pic(u.coverId),
            "business_cards" to owned.map { cardJson(it, v) },
            "business_products" to if (full) products.values.filter { it.s("owner") == u.id }.map { productJson(it, v) } else emptyList(),
            "business_pictures" to owned.flatMap { it.pictures }.mapNotNull { pic(it) },
            "profile_theme" to (u.theme ?: ""), "cometChatUid" to u.id, "business_plan" to (u.businessPlan ?: ""),
            "stories" to u.stories.map { obj("_id" to it.s("_id"), "text" to it.s("text"), "title" to it.s("title"), "picture" to pic(it.s("picture"))) }
        )
        return m
    }

    // Kilometres from the viewer's home city to the card (0 when either is unknown).
    fun distanceKm(c: CardRec, v: UserRec?): Double {
        val home = cities[v?.homeCity ?: return 0.0] ?: return 0.0
        val lat = c.lat ?: return 0.0
        val lng = c.lng ?: return 0.0
        val dLat = Math.toRadians(lat - home.lat)
        val dLng = Math.toRadians(lng - home.lng)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(home.lat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2).let { it * it }
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    fun cardJson(c: CardRec, v: UserRec?, list: ListRec? = null): J {
        val city = cardCity(c)
        val owner = users[c.ownerId]
        val cats = c.categories.mapNotNull { categoryJson(it) }
        val m = linkedMapOf<String, Any?>(
            "_id" to c.id, "name" to c.name, "category" to cats.getOrNull(0), "categorySecondary" to cats.getOrNull(1),
            "category3" to cats.getOrNull(2), "category4" to cats.getOrNull(3), "category5" to cats.getOrNull(4),
            "app_styles" to emptyList<String>(), "pictures" to c.pictures.mapNotNull { pic(it) }, "address" to c.address,
            "card_writeup" to list?.writeups?.get(c.id), "allcategory" to null, "allcategoryId" to null, "allcategoryPos" to null,
            "location" to c.lat?.let { obj("coordinates" to listOf(c.lng, c.lat)) }, "phone" to c.phone, "email" to c.email,
            "facebook" to null, "instagram" to null, "website" to c.website,
            "userPhotosById" to if (list != null) obj(c.id to (list.photos[c.id] ?: emptyList()).mapNotNull { pic(it) }) else obj(),
            "openingHours" to null
        )
        for (k in listOf("cashOnly", "englishMenu", "walkinOnly", "indoors", "outdoors", "sheltered", "airConditioning", "heaters", "fans"))
            m[k] = c.extra.b(k)
        m += listOf(
            "nearestCityCountry" to city?.let { countries[it.country]?.s("name") }, "nearestCityId" to city?.id,
            "nearestCityName" to city?.name, "nearestCitySubtitle" to city?.subtitle, "googlePlaceIds" to c.googlePlaceIds,
            "primary_owner" to owner?.let { simpleUser(it, v) }, "bullets" to c.extra.s("bullets"), "slug" to slugify(c.name),
            "bookingUrl" to c.extra.s("bookingUrl"), "translatedWriteup" to null, "online" to c.online, "orderNumber" to 1,
            "takeout" to c.extra.b("takeout"), "delivery" to c.extra.b("delivery"), "business_status" to c.extra.s("business_status"),
            "gift_coupons" to c.extra.b("gift_coupons"), "gift_coupons_reason" to c.extra.s("gift_coupons_reason"),
            "edit_url" to null, "distance" to distanceKm(c, v), "selectMode" to "", "verified" to (owner != null),
            "coupons" to coupons.values.filter { it.s("card") == c.id && it.b("active") }.map { marketCoupon(it) }
        )
        c.extra.o("openingHours")?.let { m["openingHours"] = it }
        return m
    }

    fun linkMetas(text: String?): List<J> = Regex("https?://[^\\s]+").findAll(text ?: "").map {
        val host = it.value.substringAfter("://").substringBefore('/')
        obj("title" to host, "description" to "", "url" to it.value, "displayUrl" to it.value, "imageUrl" to null,
            "imageStyle" to "small", "deeplink" to if (host.removePrefix("www.") == "lemiapp.com") it.value else null, "logoUrl" to null)
    }.toList()

    fun listJson(l: ListRec, v: UserRec?, withCards: Boolean = true): J {
        val owner = users[l.ownerId]
        val cardRecs = l.cards.mapNotNull { cards[it] }
        val cities = cardRecs.mapNotNull { cardCity(it)?.name }.distinct()
        val cover = l.coverId ?: l.cards.firstNotNullOfOrNull { l.photos[it]?.firstOrNull() }
        return obj(
            "title" to l.title, "_id" to l.id, "placeholderColor" to (Math.floorMod(l.id.hashCode(), 5) + 1),
            "location" to cities.joinToString(", "), "picture" to pic(cover), "user" to owner?.let { userJson(it, v) },
            "user2" to null, "user3" to null, "user4" to null, "essentials" to null, "related" to null,
            "longDescription" to l.intro, "cards" to if (withCards) cardRecs.map { cardJson(it, v, l) } else null,
            "liked" to (v?.id in l.likes), "commented" to remarks.any { it.listId == l.id && it.userId == v?.id },
            "num_likes" to l.likes.size, "num_posts" to posts.count { it.listId == l.id }, "num_cards" to l.cards.size,
            "num_views" to l.views, "popularity" to l.likes.size + l.bookmarks.size, "num_views_web" to 0,
            "num_remarks" to remarks.count { it.listId == l.id },
            "collaborators" to l.collaborators.mapNotNull { users[it] }.map { userJson(it, v) },
            "writeupsById" to l.writeups, "genresById" to l.genres,
            "userPhotosById" to l.photos.mapValues { (_, ids) -> ids.mapNotNull { pic(it) } },
            "updated" to iso(l.updated), "created" to iso(l.created), "is_private" to l.isPrivate, "is_restricted" to l.isRestricted,
            "pinned" to l.pinned, "slug" to l.slug, "postGenre" to null,
            "linkMetasById" to l.writeups.mapValues { linkMetas(it.value) }, "langsById" to l.langs, "collaboratorsById" to l.addedBy
        )
    }

    fun listMeta(l: ListRec, v: UserRec?): J = obj(
        "num_remarks" to remarks.count { it.listId == l.id }, "num_likes" to l.likes.size, "liked" to (v?.id in l.likes),
        "num_bookmarks" to l.bookmarks.size, "bookmarked" to (v?.id in l.bookmarks),
        "dates_by_id" to posts.filter { it.listId == l.id }.associate { it.cardId to iso(it.created) },
        "card_likes" to l.cardLikes.filter { v?.id in it.value }.keys.toList(),
        "num_likes_by_card_id" to l.cards.associateWith { l.cardLikes[it]?.size ?: 0 },
        "num_remarks_by_card_id" to l.cards.associateWith { c -> remarks.count { it.listId == l.id && it.cardId == c } },
        "my_remarked_by_id" to l.cards.associateWith { c -> remarks.any { it.listId == l.id && it.cardId == c && it.userId == v?.id } },
        "saves_by_card_id" to l.cards.associateWith { c -> lists.values.count { c in it.cards } }
    )

    fun postJson(p: PostRec, v: UserRec?): J {
        val l = lists[p.listId]!!
        val c = cards[p.cardId]!!
        val photos = (l.photos[c.id] ?: emptyList()).mapNotNull { pic(it) }
        val owner = c.ownerId
        return obj(
            "_id" to p.id, "user" to users[p.userId]?.let { userJson(it, v) }, "relatedCollection" to listJson(l, v),
            "relatedCard" to cardJson(c, v, l), "writeup" to (l.writeups[c.id] ?: ""), "translatedWriteup" to null,
            "genre" to (l.genres[c.id] ?: "wishlist"), "created" to iso(p.created), "updated" to iso(p.created), "date" to day(p.created),
            "pictures" to photos, "coupons" to coupons.values.filter { owner != null && it.s("owner") == owner && it.b("active") }.map { offerUser(it) },
            "products" to products.values.filter { owner != null && it.s("owner") == owner }.map { productJson(it, v) },
            "picture" to photos.firstOrNull(), "num_saves" to lists.values.count { c.id in it.cards },
            "num_likes" to (l.cardLikes[c.id]?.size ?: 0), "num_remarks" to remarks.count { it.listId == l.id && it.cardId == c.id },
            "filters2" to c.categories.mapNotNull { categories[it]?.s("top") }.distinct(),
            "commented" to remarks.any { it.listId == l.id && it.cardId == c.id && it.userId == v?.id },
            "liked" to (v?.id in (l.cardLikes[c.id] ?: emptySet<String>())),
            "location" to c.lat?.let { obj("coordinates" to listOf(c.lng, c.lat)) }, "isUpdate" to false,
            "lang" to (l.langs[c.id] ?: "und"), "linkMetas" to linkMetas(l.writeups[c.id])
        )
    }

    fun remarkJson(r: RemarkRec, v: UserRec?): J = obj("_id" to r.id, "text" to r.text, "user" to users[r.userId]?.let { userJson(it, v) },
        "created" to iso(r.created), "card" to r.cardId?.let { cards[it] }?.let { cardJson(it, v, lists[r.listId]) })

    fun notifJson(n: NotifRec, v: UserRec?): J {
        val actor = users[n.actor]
        return obj("_id" to n.id, "type" to n.type, "text" to n.text, "relatedUser" to actor?.let { userJson(it, v) },
            "created" to iso(n.created), "image" to pic(actor?.pictureId ?: lists[n.listId]?.coverId), "relatedCollection" to n.listId,
            "relatedCard" to n.cardId, "relatedRemark" to n.remarkId, "gems" to n.gems, "gems_claimed" to if (n.gems != null) n.claimed else null)
    }

    // ---- commerce (data-file objects)

    private fun sectionCard(id: String?) = obj("_id" to (id ?: ""), "name" to (cards[id]?.name ?: ""))

    fun claimedCount(cp: JsonObject) = purchases.count { it.couponId == cp.s("_id") }

    fun offerUser(cp: JsonObject): J = obj(
        "_id" to cp.s("_id"), "active" to cp.b("active"), "card" to sectionCard(cp.s("card")), "currency" to (cp.s("currency") ?: ""),
        "longDescription" to (cp.s("longDescription") ?: ""), "max_num" to cp.i("max_num"), "more_deals" to false,
        "owner_picture" to pic(users[cp.s("owner")]?.pictureId), "name" to cp.s("name"),
        "num_used" to purchases.count { it.couponId == cp.s("_id") && it.used }, "num_claimed" to claimedCount(cp),
        "originalPrice" to (cp.d("originalPrice") ?: 0.0), "pictures" to cp.strs("pictures").mapNotNull { pic(it) },
        "price" to (cp.d("price") ?: 0.0), "sponsored" to cp.b("sponsored"), "terms" to (cp.s("terms") ?: ""),
        "validity" to (cp.s("validity") ?: "")
    )

    fun marketCoupon(cp: JsonObject): J = offerUser(cp) + obj(
        "__v" to 0, "created" to (cp.s("created") ?: "2024-01-01T00:00:00.000Z"), "gemsNeeded" to cp.i("gemsNeeded"),
        "sku" to (cp.s("sku") ?: ""), "owner_id" to cp.s("owner"), "owner_username" to users[cp.s("owner")]?.username, "secret" to false
    )

    fun productJson(p: JsonObject, v: UserRec?): J {
        val price = p.d("price") ?: 0.0
        return obj(
            "_id" to p.s("_id"), "name" to p.s("name"), "nameLocalized" to null, "photos" to p.strs("photos").mapNotNull { pic(it) },
            "currency" to p.s("currency"), "priceRangeFormatted" to "${p.s("currency") ?: ""} ${"%.2f".format(Locale.US, price)}",
            "gemsRangeFormatted" to if (p.i("gems") > 0) "${p.i("gems")} gems" else null, "inStock" to p.b("inStock"),
            "category" to (p.s("category") ?: ""), "categoryCount" to "${products.values.count { it.s("category") == p.s("category") }}",
            "categoryName" to (p.s("categoryName") ?: ""), "description" to p.s("description"),
            "share_url" to "https://lemiapp.com/product/${p.s("_id")}", "freeShipping" to p.b("freeShipping"),
            "user" to users[p.s("owner")]?.let { userJson(it, v) }
        )
    }

    fun expiryOf(pr: PurchaseRec): Date? = coupons[pr.couponId]?.i("expiryDays")?.takeIf { it > 0 }
        ?.let { Date(pr.created.time + it * 86400000L) }

    fun purchaseJson(pr: PurchaseRec, v: UserRec?): J {
        val cp = coupons[pr.couponId]!!
        val expiry = expiryOf(pr)
        val coupon = obj(
            "_id" to cp.s("_id"), "card" to cards[cp.s("card")]?.let { cardJson(it, v) }, "created" to iso(pr.created),
            "currency" to (cp.s("currency") ?: ""), "expiry" to expiry?.let { iso(it) }, "pictures" to cp.strs("pictures").mapNotNull { pic(it) },
            "longDescription" to (cp.s("longDescription") ?: ""), "name" to cp.s("name"), "originalPrice" to (cp.d("originalPrice") ?: 0.0),
            "owner_picture" to pic(users[cp.s("owner")]?.pictureId), "price" to (cp.d("price") ?: 0.0), "sku" to (cp.s("sku") ?: ""),
            "terms" to (cp.s("terms") ?: ""), "validity" to (cp.s("validity") ?: "")
        )
        return obj(
            "_id" to pr.id, "secret" to pr.secret, "coupon" to coupon, "created" to iso(pr.created), "paid" to true, "used" to pr.used,
            "used_date" to null, "expiry" to expiry?.let { iso(it) }, "status" to if (pr.used) "used" else "active", "message" to null,
            "purchaseBy" to users[pr.userId]?.let { userJson(it, v) }, "acceptance" to null,
            "expired" to (expiry != null && expiry.before(Date())), "rate" to ""
        )
    }

    fun loyaltyJson(lo: JsonObject, u: UserRec): J {
        val owned = coupons.values.filter { it.s("owner") == lo.s("owner") }.map { it.s("_id") }.toSet()
        val points = purchases.count { it.userId == u.id && it.couponId in owned } * lo.i("pointsPerClaim", 1)
        val tiers = (lo.get("tiers") as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
        val cur = tiers.lastOrNull { it.i("min") <= points }
        val next = tiers.firstOrNull { it.i("min") > points }
        val card = cards[lo.s("card")]
        return obj(
            "_id" to lo.s("card"), "address" to (card?.address ?: ""), "background" to pic(lo.s("background")), "name" to lo.s("name"),
            "perks" to (cur?.s("perks") ?: ""), "picture" to pic(lo.s("picture")), "points" to points,
            "pointsForNextTier" to next?.let { it.i("min") - points }, "reward" to (lo.s("reward") ?: ""),
            "stampsPerReward" to lo.i("stampsPerReward"), "tier" to (cur?.s("name") ?: ""),
            "tiers" to tiers.map { t ->
                obj("current" to (t === cur), "name" to t.s("name"), "perks" to (t.s("perks") ?: ""),
                    "progress" to when { t === next -> "$points/${t.i("min")}"; t === cur && next != null -> "${next.i("min") - points}"; else -> null },
                    "range" to (t.s("range") ?: ""))
            },
            "tintColor" to (lo.s("tintColor") ?: "#000000"), "totalStamps" to points, "type" to (lo.s("type") ?: "stamps")
        )
    }
}
