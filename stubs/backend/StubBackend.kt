// Replacement backend for the app's API, which can't be had here: the real service behind
// https://app.example/api/ is not reachable, so this small in-memory server on the JDK's own
// com.sun.net.httpserver answers the endpoints the app calls (see ../shared/API.md beside the project), computing
// every answer from what the app posted and from the seed data in stubs/backend/data.json.
// Outside services are plain stand-ins: SMS/e-mail codes are kept for lastCode()/lastResetCode()
// and never delivered, Google ID tokens are taken as given, translation prefixes "[lang] ",
// directions are a straight line at a fixed speed per mode.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.roundToInt

class StubBackend(dataFile: File = File("stubs/backend/data.json")) {

    private val s = Store(dataFile) { "http://127.0.0.1:$port/media/" }
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: 0
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun start(port: Int = 0): StubBackend {
        System.setProperty("java.awt.headless", "true")
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        srv.executor = executor
        srv.createContext("/") { handle(it) }
        // The dispatcher thread inherits daemon status from the starting thread, so a forgotten
        // stop() does not keep the JVM alive.
        Thread { srv.start() }.apply { isDaemon = true; start(); join() }
        server = srv
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The last SMS code "sent" to this phone (register, login or add-phone), or null. */
    fun lastCode(phoneCountry: String, phoneNumber: String): String? = synchronized(s) { s.phoneCodes[phoneKey(phoneCountry, phoneNumber)] }

    /** The last password-reset code "e-mailed" by v1/forgot-password, or null. */
    fun lastResetCode(email: String): String? = synchronized(s) { s.resetCodes[email.trim().lowercase()] }

    /** Reports, feedback and card suggestions received so far, oldest first, each as JSON text. */
    fun reports(): List<String> = synchronized(s) { s.reports.map { it.toString() } }

    /** The suggested people [username] has dismissed. */
    fun dismissed(username: String): Set<String> = synchronized(s) { s.user(username)?.dismissed?.toSet() ?: emptySet() }

    // ---- plumbing

    class Req(val ex: HttpExchange, val params: Map<String, String>, val query: Map<String, String>,
              val form: Map<String, String>, val body: ByteArray) {
        var user: UserRec? = null
        var token: String? = null
        val me: UserRec get() = user ?: fail(401, "Please log in")
        fun f(k: String): String? = form[k] ?: query[k]
        fun need(k: String): String = f(k) ?: fail(400, "Missing field: $k")
        fun int(k: String, def: Int): Int = f(k)?.trim()?.toIntOrNull() ?: def
        fun flag(k: String): Boolean = f(k)?.trim().let { it == "1" || it == "true" }
        fun p(k: String): String = params.getValue(k)
        val lang: String get() = ex.requestHeaders.getFirst("Accept-Language")?.substringBefore(',')?.substringBefore('-')
            ?.trim()?.ifEmpty { null } ?: "und"
    }

    private class Raw(val type: String, val bytes: ByteArray)

    private enum class A { NONE, OPTIONAL, REQUIRED }

    private class Route(val method: String, pattern: String, val auth: A, val h: (Req) -> Any?) {
        val names = mutableListOf<String>()
        val regex = Regex("^/" + pattern.split("/").joinToString("/") {
            if (it.startsWith("{")) { names += it.trim('{', '}'); "([^/]+)" } else Regex.escape(it)
        } + "/?$")
    }

    private fun parseQuery(s: String?): Map<String, String> = (s ?: "").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val out: ByteArray = try {
            val body = ex.requestBody.readBytes()
            when (val result = synchronized(s) { dispatch(ex, body) }) {
                is Raw -> { type = result.type; result.bytes }
                else -> gson.toJson(result).toByteArray()
            }
        } catch (e: ApiError) {
            status = e.status
            gson.toJson(obj("message" to e.message)).toByteArray()
        } catch (e: IllegalArgumentException) {
            status = 400
            gson.toJson(obj("message" to "Bad request: ${e.message}")).toByteArray()
        } catch (e: Exception) {
            status = 500
            gson.toJson(obj("message" to "Server error: $e")).toByteArray()
        }
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun dispatch(ex: HttpExchange, body: ByteArray): Any? {
        val path = ex.requestURI.rawPath
        val candidates = routes.mapNotNull { r -> r.regex.find(path)?.let { r to it } }
        val (route, m) = candidates.firstOrNull { it.first.method == ex.requestMethod }
            ?: fail(if (candidates.isEmpty()) 404 else 405, "No route for ${ex.requestMethod} $path")
        val params = route.names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }).toMap()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = when {
            ct.startsWith("application/x-www-form-urlencoded") -> parseQuery(String(body, Charsets.UTF_8))
            ct.startsWith("application/json") && body.isNotEmpty() ->
                JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject.entrySet().associate { it.key to it.value.asString }
            else -> emptyMap()
        }
        val q = Req(ex, params, parseQuery(ex.requestURI.rawQuery), form, body)
        q.token = ex.requestHeaders.getFirst("Authorization")?.trim()
        q.user = s.tokens[q.token]?.let { s.users[it] }
        if (route.auth == A.REQUIRED && q.user == null) fail(401, "Please log in")
        return route.h(q)
    }

    private fun r(method: String, pattern: String, auth: A = A.REQUIRED, h: (Req) -> Any?) = Route(method, pattern, auth, h)

    private val ok = obj("success" to true)

    private val routes: List<Route> = listOf(
        // 2.1 auth and account
        r("POST", "api/v5/register", A.NONE) { register(it) },
        r("POST", "api/v6/auth/login", A.NONE) { login(it) },
        r("POST", "api/v5/auth/phone/registerverify", A.NONE) { sendCode(it, existing = false) },
        r("POST", "api/v5/auth/phone/registerconfirm", A.NONE) { registerConfirm(it) },
        r("POST", "api/v5/auth/phone/loginverify", A.NONE) { sendCode(it, existing = true) },
        r("POST", "api/v1/forgot-password", A.NONE) { forgotPassword(it) },
        r("POST", "api/v5/auth/check_username_availability", A.NONE) { checkUsername(it.need("username").trim(), null); ok },
        r("POST", "api/v5/auth/preregister", A.NONE) { checkEmail(it.need("email").trim().lowercase(), null); ok },
        r("POST", "api/v5/auth/social", A.NONE) { social(it) },
        r("PATCH", "api/v1/users") { patchMe(it) },
        r("POST", "api/v5/users/verifyphone") { addPhone(it) },
        r("POST", "api/v5/users/me/delete") { deleteMe(it) },
        r("POST", "api/v5/users/socials") { socials(it) },
        r("PATCH", "api/v5/users/me/homecity") { homeCity(it) },
        r("POST", "api/v1/feedback") { s.reports += obj("kind" to "feedback", "user" to it.me.id, "text" to it.need("text")); ok },
        r("POST", "api/v5/analytics", A.OPTIONAL) { analytics(it) },
        r("GET", "api/v5/flags") { s.data.o("flags") ?: JsonObject() },
        // 2.2 users and social graph
        r("GET", "api/v6/users/me") { s.userJson(it.me, it.me, true) },
        r("GET", "api/v6/users/me/{aspect}") { q ->
            s.userJson(q.me, q.me, true).let { u -> if (q.me.isUniversal) u + obj("isBusiness" to (q.p("aspect") == "business")) else u }
        },
        r("GET", "api/v6/user") { q -> s.userJson(userOr404(q.need("id")), q.me, true) },
        r("POST", "api/v5/bookmarks/userbyusername") { follow(it) },
        r("GET", "api/v5/bookmarks/followers") { q -> s.followers(q.me).map { s.userJson(it, q.me) } },
        r("GET", "api/v5/user/{id}/followers") { q -> s.followers(userOr404(q.p("id"))).map { s.userJson(it, q.me) } },
        r("GET", "api/v5/user/{id}/following") { q -> userOr404(q.p("id")).follows.mapNotNull { s.users[it] }.map { s.userJson(it, q.me) } },
        r("POST", "api/v5/users/{id}/block") { q -> userOr404(q.p("id")).let { q.me.blocks += it.id; q.me.follows -= it.id; it.follows -= q.me.id }; ok },
        r("POST", "api/v5/users/{id}/unblock") { q -> q.me.blocks -= userOr404(q.p("id")).id; ok },
        r("POST", "api/v5/user/suggested/remove/{id}") { q -> q.me.dismissed += q.p("id"); ok },
        // 2.3 lists, cards in lists, remarks
        r("GET", "api/v6/lists") { browseLists(it) },
        r("GET", "api/v5/collections/seeall/{id}") { seeAllLists(it) },
        r("POST", "api/v5/collections/movecard") { moveCard(it) },
        r("POST", "api/v6/collections/ignored/remarks") { addRemark(it) },
        r("GET", "api/v6/collections/{id}") { q -> listFor(q, q.p("id")).let { if (!s.canEdit(it, q.me)) it.views++; s.listJson(it, q.me) } },
        r("GET", "api/v5/collections/{id}/meta") { q -> s.listMeta(listFor(q, q.p("id")), q.me) },
        r("POST", "api/v5/collections") { createList(it) },
        r("PATCH", "api/v6/collections/{id}") { patchList(it) },
        r("PATCH", "api/v6/collections/{id}/userphotos/{card}") { userPhotos(it) },
        r("PATCH", "api/v6/collections/{id}/writeup/{card}") { writeup(it) },
        r("POST", "api/v5/collections/{id}/post") { postToFeed(it) },
        r("POST", "api/v6/collections/deletecard/{id}/{card}") { q -> editable(q, q.p("id")).let { s.dropCardData(it, q.p("card")); it.updated = Date() }; ok },
        r("POST", "api/v5/collections/{id}/delete") { deleteList(it) },
        r("POST", "api/v6/collections/{id}/clone") { q ->
            val src = listFor(q, q.p("id"))
            val l = ListRec(s.newId(), q.me.id, src.title)
            l.cards += src.cards; l.coverId = src.coverId; l.slug = s.uniqueSlug(q.me.id, l.title, null)
            s.lists[l.id] = l
            s.listJson(l, q.me)
        },
        r("POST", "api/v5/collections/{id}/pin") { q -> owned(q, q.p("id")).pinned = q.flag("pinned"); ok },
        r("POST", "api/v5/collections/{id}/report") { q ->
            s.reports += obj("kind" to "list", "list" to listFor(q, q.p("id")).id, "user" to q.me.id, "reason" to q.need("reason")); ok
        },
        r("GET", "api/v5/collections/{id}/collaborators") { q -> listFor(q, q.p("id")).collaborators.mapNotNull { s.users[it] }.map { s.userJson(it, q.me) } },
        r("POST", "api/v5/collections/{id}/collaborators/batchchange") { collaborators(it) },
        r("POST", "api/v5/bookmarks/collection") { bookmarkList(it) },
        r("POST", "api/v5/likes/collection") { likeList(it) },
        r("GET", "api/v7/bookmarks") { q -> obj("collections" to s.lists.values.filter { q.me.id in it.bookmarks && s.canSee(it, q.me) }.map { s.listJson(it, q.me) }) },
        r("GET", "api/v5/collections/{id}/remarks") { q ->
            val l = listFor(q, q.p("id"))
            s.remarks.filter { it.listId == l.id && !s.blockedEither(q.me, it.userId) }.map { s.remarkJson(it, q.me) }
        },
        r("POST", "api/v5/collections/{id}/remarks/{rid}/remove") { deleteRemark(it) },
        // 2.4 posts and feed
        r("GET", "api/v8/posts") { feed(it) },
        r("GET", "api/v7/posts") { q ->
            val who = q.f("profile")?.takeUnless { it == "null" || it.isEmpty() }?.let { userOr404(it) } ?: q.me
            page(q, 30, s.posts.filter { it.userId == who.id && s.visiblePost(it, q.me) }.sortedByDescending { it.created }).map { s.postJson(it, q.me) }
        },
        r("GET", "api/v5/posts/geosearch") { geosearch(it) },
        r("GET", "api/v5/posts/byuser/{id}") { q ->
            val owner = userOr404(q.p("id"))
            s.posts.filter { s.cards[it.cardId]?.ownerId == owner.id && s.visiblePost(it, q.me) }.sortedByDescending { it.created }.map { s.postJson(it, q.me) }
        },
        r("GET", "api/v5/posts/other/{list}/{card}") { q ->
            s.posts.filter { it.cardId == q.p("card") && it.listId != q.p("list") && s.visiblePost(it, q.me) }.sortedByDescending { it.created }.map { s.postJson(it, q.me) }
        },
        r("GET", "api/v5/posts/seeall/{id}") { seeAllPosts(it) },
        r("POST", "api/v5/posts/{id}/hide") { q -> q.me.hidden += q.p("id"); ok },
        r("POST", "api/v5/likes/card") { likeCard(it) },
        r("POST", "api/v5/translate", A.NONE) { q -> obj("result" to "[${q.need("target")}] ${q.need("text")}") },
        // 2.5 cards, places, pictures, cities, directions
        r("GET", "api/v6/cards/recent") { q -> q.me.recent.mapNotNull { s.cards[it] }.map { s.cardJson(it, q.me) } },
        r("GET", "api/v6/cards/{id}") { q -> s.cardJson(cardOr404(q.p("id")).also { seen(q.me, it) }, q.me) },
        r("PATCH", "api/v5/cards/{id}") { editCard(it) },
        r("POST", "api/v5/cards/{id}/inaccurate") { q ->
            s.reports += obj("kind" to "card", "card" to cardOr404(q.p("id")).id, "user" to q.me.id, "message" to q.need("message")); ok
        },
        r("GET", "api/v5/places") { searchPlaces(it) },
        r("GET", "api/v5/places/card/{id}") { q -> s.cardJson(resolvePlace(q, q.p("id")).also { seen(q.me, it) }, q.me) },
        r("POST", "api/v5/custom_cards/add") { addCustomCard(it) },
        r("POST", "api/v5/custom_cards/add_online") { addOnlineCard(it) },
        r("POST", "api/v5/custom_cards/adduser") { addUserCard(it) },
        r("GET", "api/v5/categories") { obj("categories" to s.categories.values.map { c -> obj("featured" to c.b("featured"), "name" to c.s("name"), "_id" to c.s("_id")) }) },
        r("POST", "api/v5/picture/placeholder") { q ->
            val p = PicRec(s.newId(), q.me.id, "placeholder", q.f("credit")?.ifEmpty { null })
            s.pictures[p.id] = p
            s.pic(p.id)!!
        },
        r("POST", "api/v5/picture/{id}") { uploadPicture(it) },
        r("GET", "api/v5/cities") { searchCities(it) },
        r("GET", "api/v5/cities/nearest", A.NONE) { q ->
            val lat = q.need("lat").toDouble()
            val lng = q.need("lng").toDouble()
            s.cities.values.sortedBy { haversine(lat, lng, it.lat, it.lng) }.map { s.cityJson(it) }
        },
        r("GET", "api/v5/cities/ip", A.NONE) { q ->
            val addr = q.ex.remoteAddress.address
            val all = s.cities.values.toList()
            obj("city" to (if (addr.isLoopbackAddress) all.first() else all[Math.floorMod(addr.hashCode(), all.size)]).name)
        },
        r("GET", "api/v5/directions") { directions(it) },
        // Unsplash photo search (the app's com.kc.unsplash stand-in reads "unsplash.base"), from the pictures held
        r("GET", "unsplash/search/photos", A.NONE) { unsplashSearch(it) },
        // 2.6 notifications, vanity, groups
        r("GET", "api/v5/notifications") { q ->
            s.notifications.filter { it.to == q.me.id }.sortedByDescending { it.created }.map { s.notifJson(it, q.me) }
        },
        r("POST", "api/v5/notifications/{id}/claim_gems") { claimGems(it) },
        r("GET", "api/v5/users/vanity/{id}/countries") { vanity(it, "countries") },
        r("GET", "api/v5/users/vanity/{id}/cities") { vanity(it, "cities") },
        r("GET", "api/v5/users/vanity/{id}/places") { vanity(it, "places") },
        r("GET", "api/v5/groups/{id}") { q -> groupJson(groupOr404(q.p("id")), q.me) },
        r("GET", "api/v5/groups/{id}/{type}") { q ->
            val g = groupOr404(q.p("id"))
            if (q.p("type") != "personal" && q.p("type") != "business") fail(400, "Unknown member type")
            g.strs(q.p("type")).mapNotNull { s.users[it] }.map { s.userJson(it, q.me) }
        },
        // 2.7 market, coupons, wallet, handover, deep links
        r("GET", "api/{version}/market") { market(it) },
        r("GET", "api/v5/exhibitions") { q -> s.exhibitions.values.filter { it.s("city") == q.f("city") }.map { exhibitionJson(it, q.me) } },
        r("GET", "api/v5/exhibitions/{id}") { q -> exhibitionJson(s.exhibitions[q.p("id")] ?: fail(404, "Exhibition not found"), q.me) },
        r("GET", "api/v5/businesses/spotlight") { q ->
            s.users.values.filter { u -> u.isBusiness && s.cards.values.any { it.ownerId == u.id && s.cardCity(it)?.id == q.f("city") } }
                .map { s.userJson(it, q.me, true) }
        },
        r("GET", "api/v5/coupons/byuser/{id}") { q -> s.coupons.values.filter { it.s("owner") == q.p("id") && it.b("active") }.map { s.offerUser(it) } },
        r("GET", "api/v6/products/{id}") { productDetails(it) },
        r("POST", "api/v5/handover") { handover(it) },
        r("POST", "api/v5/purchases/claimfreecoupon") { claimCoupon(it) },
        r("GET", "api/v6/purchases") { q ->
            s.purchases.filter { it.userId == q.me.id && !it.removed }.sortedByDescending { it.created }.map { s.purchaseJson(it, q.me) }
        },
        r("GET", "api/v5/purchases/history") { q -> s.purchases.filter { it.userId == q.me.id }.sortedByDescending { it.created }.map { historyJson(it) } },
        r("POST", "api/v5/purchases/oc/{id}/remove") { q -> myPurchase(q, q.p("id")).removed = true; ok },
        r("POST", "api/v5/deals/{id}/removeclaim") { q -> s.purchases.remove(myPurchase(q, q.p("id"))); ok },
        r("GET", "api/v5/wallet") { q ->
            obj("gems" to q.me.gems, "couponPurchases" to s.purchases.count { it.userId == q.me.id && !it.removed }, "loyaltyCards" to s.loyalty.size)
        },
        r("GET", "api/v5/gems/transactions") { q -> s.transactions.filter { it.userId == q.me.id }.sortedByDescending { it.date }.map { txJson(it) } },
        r("GET", "api/v5/purchases/loyalty") { q -> s.loyalty.values.map { s.loyaltyJson(it, q.me) } },
        r("POST", "api/v5/deeplinks", A.NONE) { deepLink(it) },
        // outside ApiService: served media, partner pages, the image resizer
        r("GET", "media/{file}", A.NONE) { media(it.p("file").substringBefore('.')) },
        r("GET", "api/v3/resize", A.NONE) { resize(it) },
        r("GET", "partner/{target}", A.NONE) { q -> Raw("text/html; charset=utf-8", "<html><body><h1>${q.p("target")}</h1></body></html>".toByteArray()) }
    )

    // ---- 2.1 auth and account

    private fun phoneKey(country: String, number: String) = country.filter { it.isDigit() } + ":" + number.filter { it.isDigit() }

    private fun phoneUser(country: String, number: String) =
        s.users.values.firstOrNull { it.phoneNumber != null && phoneKey(it.phoneCountry ?: "", it.phoneNumber!!) == phoneKey(country, number) }

    private fun checkUsername(name: String, self: UserRec?) {
        if (!Regex("[A-Za-z0-9._]{3,30}").matches(name)) fail(400, "Usernames are 3 to 30 letters, digits, dots or underscores")
        if (s.users.values.any { it.username.equals(name, true) && it !== self }) fail(409, "This username is already taken")
    }

    private fun checkEmail(email: String, self: UserRec?) {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(400, "Please enter a valid email address")
        if (s.users.values.any { it.email.equals(email, true) && it !== self }) fail(409, "This email is already registered")
    }

    private fun loginResult(u: UserRec, analytics: Boolean, forgot: Boolean = false): J {
        val token = s.issueToken(u)
        if (forgot) s.forgotSessions += token
        return obj("token" to token, "user" to s.userJson(u, u, true), "analytics" to if (analytics) u.analytics else null)
    }

    private fun newUser(username: String, name: String, password: String): UserRec {
        val u = UserRec(s.newId(), username, name)
        s.setPassword(u, password)
        s.users[u.id] = u
        val gems = s.data.i("welcome_gems")
        if (gems > 0) s.notifications += NotifRec(s.newId(), u.id, "wallet", "Welcome! Here are $gems gems to start with.", null, gems = gems)
        return u
    }

    private fun register(q: Req): Any {
        val username = q.need("username").trim()
        checkUsername(username, null)
        val email = q.f("email")?.trim()?.lowercase()
        val country = q.f("phone_country")
        val number = q.f("phone_number")
        if (email != null) checkEmail(email, null)
        else if (country != null && number != null) {
            if (phoneUser(country, number) != null) fail(409, "This phone number is already registered")
            if (phoneKey(country, number) !in s.verifiedPhones) fail(400, "Please confirm your phone number first")
        } else fail(400, "An email or a phone number is required")
        val password = q.need("password")
        if (password.isEmpty()) fail(400, "Please choose a password")
        val u = newUser(username, q.need("name").trim(), password)
        u.email = email; u.phoneCountry = country; u.phoneNumber = number
        u.pronouns = q.f("pronouns"); u.birthdayMonth = q.int("birthdayMonth", 0); u.birthdayDay = q.int("birthdayDay", 0)
        u.tag = q.f("tag") ?: ""
        return loginResult(u, true)
    }

    private fun login(q: Req): Any {
        val email = q.f("email")
        val u = if (email != null) s.users.values.firstOrNull { it.email.equals(email.trim(), true) }
        else phoneUser(q.need("phone_country"), q.need("phone_number"))
        val pin = q.f("pin")
        if (pin != null) {
            val key = phoneKey(q.need("phone_country"), q.need("phone_number"))
            if (u == null || s.phoneCodes[key] != pin.trim()) fail(400, "Wrong code")
            s.phoneCodes.remove(key)
            return loginResult(u, q.f("analytics") == "1", forgot = true)
        }
        if (u == null || !s.checkPassword(u, q.need("password"))) fail(400, "Wrong ${if (email != null) "email" else "phone number"} or password")
        return loginResult(u, q.f("analytics") == "1")
    }

    private fun sendCode(q: Req, existing: Boolean): Any {
        val country = q.need("phone_country")
        val number = q.need("phone_number")
        if (number.none { it.isDigit() }) fail(400, "Please enter a valid phone number")
        val user = phoneUser(country, number)
        if (existing && user == null) fail(404, "No account uses this phone number")
        if (!existing && user != null) fail(409, "This phone number is already registered")
        s.phoneCodes[phoneKey(country, number)] = s.newCode()
        return ok
    }

    private fun registerConfirm(q: Req): Any {
        val key = phoneKey(q.need("phone_country"), q.need("phone_number"))
        if (s.phoneCodes[key] == null || s.phoneCodes[key] != q.need("code").trim()) fail(400, "Wrong code")
        s.phoneCodes.remove(key)
        s.verifiedPhones += key
        return ok
    }

    private fun forgotPassword(q: Req): Any {
        val email = q.need("email").trim().lowercase()
        if (s.users.values.none { it.email.equals(email, true) }) fail(404, "No account uses this email")
        s.resetCodes[email] = s.newSecret().take(8)
        return ok
    }

    private fun social(q: Req): Any {
        if (q.need("socialtoken").isEmpty()) fail(400, "Missing sign-in token")
        val email = q.need("email").trim().lowercase()
        val found = s.users.values.firstOrNull { it.email.equals(email, true) }
        if (found != null) return loginResult(found, true)
        val base = email.substringBefore('@').replace(Regex("[^A-Za-z0-9._]"), "").padEnd(3, '_').take(24)
        var username = base
        var n = 1
        while (s.users.values.any { it.username.equals(username, true) }) username = "$base${++n}"
        val u = newUser(username, email.substringBefore('@'), s.newSecret())
        u.email = email
        return loginResult(u, true)
    }

    private fun patchMe(q: Req): Any {
        val me = q.me
        q.f("phone_verification_code")?.let { code ->
            val country = q.need("phone_country")
            val number = q.need("phone_number")
            val key = phoneKey(country, number)
            if (s.phoneCodes[key] != code.trim()) fail(400, "Wrong code")
            if (phoneUser(country, number).let { it != null && it !== me }) fail(409, "This phone number is already registered")
            s.phoneCodes.remove(key)
            me.phoneCountry = country; me.phoneNumber = number
        }
        q.f("password")?.let { pw ->
            val old = q.need("old_password")
            val forgot = old == "FORGOTPASSWORD-NOTPROVIDED" && q.token in s.forgotSessions
            if (!forgot && !s.checkPassword(me, old)) fail(400, "Your current password is wrong")
            if (pw.isEmpty()) fail(400, "Please choose a password")
            s.setPassword(me, pw)
            s.forgotSessions -= q.token ?: ""
        }
        q.f("name")?.let { if (it.isBlank()) fail(400, "Please enter a name"); me.name = it.trim() }
        q.f("bio")?.let { me.bio = it.trim() }
        q.f("username")?.trim()?.let { checkUsername(it, me); me.username = it }
        q.f("email")?.trim()?.lowercase()?.let { checkEmail(it, me); me.email = it }
        q.f("pronouns")?.let { me.pronouns = it }
        if (q.f("birthdayMonth") != null) { me.birthdayMonth = q.int("birthdayMonth", 0); me.birthdayDay = q.int("birthdayDay", 0) }
        q.f("picture")?.let { me.pictureId = pictureOr404(it).id }
        q.f("coverPhoto")?.let { me.coverId = pictureOr404(it).id }
        return s.userJson(me, me, true)
    }

    private fun addPhone(q: Req): Any {
        val country = q.need("phone_country")
        val number = q.need("phone_number")
        if (number.none { it.isDigit() }) fail(400, "Please enter a valid phone number")
        if (phoneUser(country, number).let { it != null && it !== q.me }) fail(409, "This phone number is already registered")
        s.phoneCodes[phoneKey(country, number)] = s.newCode()
        return ok
    }

    private fun deleteMe(q: Req): Any {
        val me = q.me
        if (!s.checkPassword(me, q.need("password"))) fail(400, "Wrong password")
        s.users.remove(me.id)
        s.tokens.values.removeAll { it == me.id }
        val mine = s.lists.values.filter { it.ownerId == me.id }.map { it.id }.toSet()
        s.lists.keys.removeAll(mine)
        s.lists.values.forEach { it.collaborators -= me.id; it.likes -= me.id; it.bookmarks -= me.id; it.cardLikes.values.forEach { l -> l -= me.id } }
        s.posts.removeAll { it.userId == me.id || it.listId in mine }
        s.remarks.removeAll { it.userId == me.id || it.listId in mine }
        s.notifications.removeAll { it.to == me.id || it.actor == me.id }
        s.users.values.forEach { it.follows -= me.id; it.blocks -= me.id }
        s.purchases.removeAll { it.userId == me.id }
        s.transactions.removeAll { it.userId == me.id }
        return ok
    }

    private val socialHosts = mapOf(
        "social_facebook" to "facebook.com", "social_instagram" to "instagram.com", "social_twitter" to "twitter.com",
        "social_youtube" to "youtube.com", "social_tiktok" to "tiktok.com", "social_snapchat" to "snapchat.com",
        "social_linkedin" to "linkedin.com", "social_pinterest" to "pinterest.com", "social_website" to ""
    )

    private fun socials(q: Req): Any {
        val type = q.need("type")
        val host = socialHosts[type] ?: fail(400, "Unknown link type")
        val url = (q.f("url") ?: "").trim()
        if (url.isEmpty()) { q.me.socials.remove(type); return obj("url" to "", "isValid" to true, "error" to null) }
        val full = when {
            url.startsWith("http://") || url.startsWith("https://") -> url
            host.isNotEmpty() && Regex("@?[A-Za-z0-9._-]+").matches(url) -> "https://$host/${url.removePrefix("@")}"
            else -> "https://$url"
        }
        val h = runCatching { URI(full).host?.lowercase() }.getOrNull()
        val valid = h != null && h.contains('.') &&
            (host.isEmpty() || h == host || h.endsWith(".$host") || (type == "social_twitter" && (h == "x.com" || h.endsWith(".x.com"))))
        if (valid) q.me.socials[type] = full
        val label = type.removePrefix("social_")
        return obj("url" to full, "isValid" to valid, "error" to if (valid) null else "This is not a valid $label link")
    }

    private fun homeCity(q: Req): Any {
        val home = s.cities[q.need("home_city")] ?: fail(400, "Unknown city")
        val extra = (q.f("additional_cities") ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .map { s.cities[it] ?: fail(400, "Unknown city: $it") }
        q.me.homeCity = home.id
        q.me.extraCities.clear(); q.me.extraCities += extra.map { it.id }
        return obj("home_city" to s.cityJson(home), "additional_cities" to extra.map { s.cityJson(it) })
    }

    private fun analytics(q: Req): Any {
        val event = q.need("event")
        s.events += obj("event" to event, "raw_parameters" to q.f("raw_parameters"), "identifier" to q.f("identifier"),
            "abgroup" to q.f("abgroup"), "user" to q.user?.id, "at" to iso(Date()))
        q.user?.let { it.analytics[event] = (it.analytics[event] ?: 0) + 1 }
        return ok
    }

    // ---- 2.2 users

    private fun userOr404(idOrName: String) = s.user(idOrName) ?: fail(404, "User not found")

    private fun follow(q: Req): Any {
        val other = userOr404(q.need("username").trim())
        if (other === q.me) fail(400, "You can't follow yourself")
        if (q.flag("bookmark")) {
            if (s.blockedEither(q.me, other.id)) fail(403, "You can't follow this user")
            if (q.me.follows.add(other.id)) s.notify(other.id, "user_bookmark", "${q.me.name} started following you", q.me.id)
        } else q.me.follows -= other.id
        return ok
    }

    // ---- 2.3 lists

    private fun listFor(q: Req, id: String): ListRec {
        val l = s.lists[id] ?: fail(404, "List not found")
        if (!s.canSee(l, q.user)) fail(403, "This list is private")
        return l
    }

    private fun editable(q: Req, id: String) = listFor(q, id).also { if (!s.canEdit(it, q.me)) fail(403, "You can't edit this list") }
    private fun owned(q: Req, id: String) = listFor(q, id).also { if (it.ownerId != q.me.id) fail(403, "Only the owner can do this") }

    private fun <T> page(q: Req, defLimit: Int, all: List<T>): List<T> = all.drop(q.int("offset", 0).coerceAtLeast(0)).take(q.int("limit", defLimit))

    private fun inCity(l: ListRec, city: String?) = city.isNullOrEmpty() || l.cards.any { s.cards[it]?.let { c -> s.cardCity(c)?.id } == city }

    private fun browseLists(q: Req): Any {
        val following = q.flag("following")
        val all = s.lists.values.filter {
            s.canSee(it, q.me) && !s.blockedEither(q.me, it.ownerId) && inCity(it, q.f("filter")) &&
                (!following || it.ownerId in q.me.follows)
        }.sortedByDescending { it.updated }
        return page(q, 20, all).map { s.listJson(it, q.me) }
    }

    private fun createList(q: Req): Any {
        val title = q.need("title").trim()
        val l = ListRec(s.newId(), q.me.id, title)
        l.isPrivate = q.flag("is_private"); l.isRestricted = q.flag("is_restricted")
        l.slug = s.uniqueSlug(q.me.id, title, null)
        s.lists[l.id] = l
        return s.listJson(l, q.me)
    }

    private fun patchList(q: Req): Any {
        val l = editable(q, q.p("id"))
        q.form["cards"]?.let { raw ->
            val ids = raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
            ids.forEach { cardOr404(it) }
            (l.cards - ids.toSet()).forEach { s.dropCardData(l, it) }
            val added = ids - l.cards.toSet()
            added.forEach { l.addedBy[it] = q.me.id }
            l.cards.clear(); l.cards += ids
            if (added.isNotEmpty() && l.ownerId != q.me.id)
                s.notify(l.ownerId, "collaborator_card", "${q.me.name} added ${s.cards[added[0]]!!.name} to ${l.title}", q.me.id, l.id, added[0])
        }
        q.form["title"]?.let { t ->
            l.title = t.trim(); l.slug = s.uniqueSlug(l.ownerId, l.title, l.id)
            l.isPrivate = q.flag("is_private"); l.isRestricted = q.flag("is_restricted")
        }
        q.form["longDescription"]?.let { l.intro = it }
        q.form["picture"]?.let { l.coverId = pictureOr404(it).id }
        l.updated = Date()
        return s.listJson(l, q.me)
    }

    private fun userPhotos(q: Req): Any {
        val l = editable(q, q.p("id"))
        val card = cardOr404(q.p("card"))
        val ids = q.need("ids").split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { pictureOr404(it).id }
        if (ids.isEmpty()) l.photos.remove(card.id) else l.photos[card.id] = ids
        l.updated = Date()
        return s.listJson(l, q.me)
    }

    private val genres = setOf("wishlist", "recommendation", "memory")

    private fun setWriteup(q: Req, l: ListRec, cardId: String, text: String?, genre: String?) {
        if (genre != null && genre !in genres) fail(400, "Unknown genre: $genre")
        text?.let { l.writeups[cardId] = it; l.langs[cardId] = q.lang }
        genre?.let { l.genres[cardId] = it }
        l.updated = Date()
    }

    private fun writeup(q: Req): Any {
        val l = editable(q, q.p("id"))
        setWriteup(q, l, cardOr404(q.p("card")).id, q.need("text"), q.f("genre"))
        return s.listJson(l, q.me)
    }

    private fun postToFeed(q: Req): Any {
        val l = editable(q, q.p("id"))
        val card = cardOr404(q.need("card"))
        if (s.posts.any { it.listId == l.id && it.cardId == card.id }) fail(409, "This place is already posted in this list")
        if (card.id !in l.cards) { l.cards += card.id; l.addedBy[card.id] = q.me.id }
        setWriteup(q, l, card.id, q.f("writeup"), q.f("genre"))
        s.posts += PostRec(s.newId(), l.id, card.id, q.me.id)
        return ok
    }

    private fun moveCard(q: Req): Any {
        val from = editable(q, q.need("source"))
        val to = editable(q, q.need("destination"))
        val card = q.need("card")
        if (card !in from.cards) fail(400, "The place is not in the source list")
        if (card !in to.cards) to.cards += card
        from.writeups[card]?.let { to.writeups[card] = it }
        from.genres[card]?.let { to.genres[card] = it }
        from.photos[card]?.let { to.photos[card] = it }
        from.langs[card]?.let { to.langs[card] = it }
        to.addedBy[card] = q.me.id
        s.posts.filter { it.listId == from.id && it.cardId == card }.forEach { p ->
            if (s.posts.any { it.listId == to.id && it.cardId == card }) s.posts.remove(p) else p.listId = to.id
        }
        s.dropCardData(from, card)
        from.updated = Date(); to.updated = Date()
        return ok
    }

    private fun deleteList(q: Req): Any {
        val l = owned(q, q.p("id"))
        s.lists.remove(l.id)
        s.posts.removeAll { it.listId == l.id }
        s.remarks.removeAll { it.listId == l.id }
        return ok
    }

    private fun collaborators(q: Req): Any {
        val l = editable(q, q.p("id"))
        var successes = 0
        var errors = 0
        fun ids(k: String) = (q.form[k] ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        for (id in ids("add")) {
            val u = s.user(id)
            if (u == null || u.id == l.ownerId || u.id in l.collaborators) { errors++; continue }
            l.collaborators += u.id; successes++
            s.notify(u.id, "collaborator_add", "${q.me.name} added you as a collaborator on ${l.title}", q.me.id, l.id)
        }
        for (id in ids("remove")) if (l.collaborators.remove(s.user(id)?.id ?: id)) successes++ else errors++
        return obj("collaborators" to l.collaborators.mapNotNull { s.users[it] }.map { s.userJson(it, q.me) }, "successes" to successes, "errors" to errors)
    }

    private fun bookmarkList(q: Req): Any {
        val l = listFor(q, q.need("id"))
        if (q.flag("bookmark")) {
            if (l.bookmarks.add(q.me.id)) s.notify(l.ownerId, "collection_bookmark", "${q.me.name} saved your list ${l.title}", q.me.id, l.id)
        } else l.bookmarks -= q.me.id
        return ok
    }

    private fun likeList(q: Req): Any {
        val l = listFor(q, q.need("id"))
        if (q.flag("like")) {
            if (l.likes.add(q.me.id)) s.notify(l.ownerId, "collection_like", "${q.me.name} liked your list ${l.title}", q.me.id, l.id)
        } else l.likes -= q.me.id
        return ok
    }

    private fun addRemark(q: Req): Any {
        val l = listFor(q, q.need("list"))
        val cardId = q.f("card")?.ifEmpty { null }?.let { cardOr404(it).id }
        val text = q.need("text").trim()
        if (text.isEmpty()) fail(400, "Please write a comment")
        val r = RemarkRec(s.newId(), l.id, cardId, q.me.id, text)
        s.remarks += r
        val about = cardId?.let { s.cards[it]!!.name } ?: l.title
        (listOf(l.ownerId) + l.collaborators).forEach { s.notify(it, "remark", "${q.me.name} commented on $about: $text", q.me.id, l.id, cardId, r.id) }
        return ok
    }

    private fun deleteRemark(q: Req): Any {
        val l = listFor(q, q.p("id"))
        val r = s.remarks.firstOrNull { it.id == q.p("rid") && it.listId == l.id } ?: fail(404, "Comment not found")
        if (r.userId != q.me.id && l.ownerId != q.me.id) fail(403, "You can't delete this comment")
        s.remarks.remove(r)
        return ok
    }

    private fun seeAllModule(id: String, kind: String): JsonObject =
        s.data.getAsJsonArray("seeall")?.map { it.asJsonObject }?.firstOrNull { it.s("id") == id && it.s("kind") == kind }
            ?: fail(404, "Unknown module")

    private fun seeAllLists(q: Req): Any {
        val mod = seeAllModule(q.p("id"), "lists")
        val all = s.lists.values.filter { !it.isPrivate && it.cards.isNotEmpty() && inCity(it, mod.s("city")) && !s.blockedEither(q.me, it.ownerId) }
            .sortedWith(if (mod.s("sort") == "likes") compareByDescending { it.likes.size } else compareByDescending { it.updated })
        val limit = mod.i("limit", 20)
        return obj("count" to all.size, "limit" to limit, "page" to 1, "data" to all.take(limit).map { l ->
            val j = s.listJson(l, q.me, withCards = false)
            obj("_id" to l.id, "location" to j["location"], "num_posts" to j["num_posts"],
                "picture" to ((j["picture"] as? Map<*, *>)?.get("url") ?: ""), "title" to l.title, "liked" to j["liked"])
        })
    }

    // ---- 2.4 posts

    private fun feed(q: Req): Any {
        val following = q.flag("following")
        val city = q.f("city")?.ifEmpty { null }
        val all = s.posts.filter {
            s.visiblePost(it, q.me) && (!following || it.userId in q.me.follows) &&
                (city == null || s.cards[it.cardId]?.let { c -> s.cardCity(c)?.id } == city)
        }.sortedByDescending { it.created }
        return page(q, 20, all).map { s.postJson(it, q.me) }
    }

    private fun geosearch(q: Req): Any {
        val (minLng, maxLng) = q.need("minlng").toDouble() to q.need("maxlng").toDouble()
        val (minLat, maxLat) = q.need("minlat").toDouble() to q.need("maxlat").toDouble()
        return s.posts.filter { p ->
            val c = s.cards[p.cardId]
            c?.lat != null && c.lat!! in minLat..maxLat && c.lng!! in minLng..maxLng && s.visiblePost(p, q.me)
        }.sortedByDescending { it.created }.take(q.int("limit", 250)).map { s.postJson(it, q.me) }
    }

    private fun seeAllPosts(q: Req): Any {
        val mod = seeAllModule(q.p("id"), "posts")
        return s.posts.filter { s.visiblePost(it, q.me) && s.lists[it.listId]?.let { l -> !l.isPrivate } == true &&
            (mod.s("city") == null || s.cards[it.cardId]?.let { c -> s.cardCity(c)?.id } == mod.s("city")) }
            .sortedWith(if (mod.s("sort") == "likes") compareByDescending { s.lists[it.listId]!!.cardLikes[it.cardId]?.size ?: 0 } else compareByDescending { it.created })
            .take(mod.i("limit", 20)).map { s.postJson(it, q.me) }
    }

    private fun likeCard(q: Req): Any {
        val l = listFor(q, q.need("collection"))
        val card = cardOr404(q.need("card"))
        val likes = l.cardLikes.getOrPut(card.id) { mutableSetOf() }
        if (q.flag("like")) {
            if (likes.add(q.me.id)) s.notify(l.ownerId, "card_like", "${q.me.name} liked ${card.name} in ${l.title}", q.me.id, l.id, card.id)
        } else likes -= q.me.id
        return obj("num_likes" to likes.size)
    }

    // ---- 2.5 cards, places, pictures, cities, directions

    private fun cardOr404(id: String) = s.cards[id] ?: fail(404, "Place not found")
    private fun pictureOr404(id: String) = s.pictures[id] ?: fail(404, "Picture not found")

    private fun seen(u: UserRec, c: CardRec) {
        u.recent.remove(c.id); u.recent.add(0, c.id)
        while (u.recent.size > 20) u.recent.removeAt(u.recent.size - 1)
    }

    private fun editCard(q: Req): Any {
        val c = cardOr404(q.p("id"))
        if (c.creatorId != q.me.id && c.ownerId != q.me.id && q.me.role == null) fail(403, "You can't edit this place")
        q.f("name")?.trim()?.let { if (it.isEmpty()) fail(400, "Please enter a name"); c.name = it }
        q.f("address")?.let { c.address = it }
        q.f("phone")?.let { c.phone = it }
        q.f("email")?.let { c.email = it }
        q.f("website")?.let { c.website = it }
        q.f("categories")?.takeUnless { it == "null" || it.isBlank() }?.let { raw ->
            c.categories = raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.onEach { if (it !in s.categories) fail(400, "Unknown category: $it") }.take(5)
        }
        return s.cardJson(c, q.me)
    }

    private fun searchPlaces(q: Req): Any {
        val text = (q.f("q") ?: "").trim().lowercase()
        val city = q.f("city")
        val lat = q.f("lat")?.toDoubleOrNull()
        val lng = q.f("lng")?.toDoubleOrNull()
        val fromPlaces = s.placeCards.values.toSet()
        class Hit(val id: String, val name: String, val subtitle: String, val lat: Double?, val lng: Double?)
        val hits = s.places.values.map { p ->
            val loc = p.o("card")?.getAsJsonArray("location")
            Hit(p.s("id")!!, p.s("name")!!, p.s("subtitle") ?: "", loc?.get(1)?.asDouble, loc?.get(0)?.asDouble)
        } + s.cards.values.filter { it.id !in fromPlaces }.map {
            Hit(it.id, it.name, it.address ?: s.cardCity(it)?.name ?: "", it.lat, it.lng)
        }
        return hits.filter { text.isEmpty() || it.name.lowercase().contains(text) || it.subtitle.lowercase().contains(text) }
            .sortedWith(compareBy<Hit> { if (city != null && s.nearestCity(it.lat, it.lng)?.id == city) 0 else 1 }
                .thenBy { if (lat != null && lng != null && it.lat != null) haversine(lat, lng, it.lat, it.lng!!) else Double.MAX_VALUE })
            .take(20).map { obj("id" to it.id, "name" to it.name, "subtitle" to it.subtitle) }
    }

    private fun resolvePlace(q: Req, id: String): CardRec {
        s.cards[id]?.let { return it }
        s.placeCards[id]?.let { return s.cards[it]!! }
        val p = s.places[id] ?: fail(404, "Place not found")
        val o = (p.o("card") ?: JsonObject()).deepCopy().apply { addProperty("name", p.s("name")) }
        return s.cardFromData(s.newId(), o, q.me.id).also { s.placeCards[id] = it.id }
    }

    private fun coords(c: CardRec, raw: String?) {
        val parts = raw?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() } ?: return
        if (parts.size == 2) { c.lng = parts[0]; c.lat = parts[1] }
    }

    private fun newCard(q: Req, name: String): CardRec {
        if (name.isBlank()) fail(400, "Please enter a name")
        return CardRec(s.newId(), name.trim()).also { it.creatorId = q.me.id; s.cards[it.id] = it; seen(q.me, it) }
    }

    private fun addCustomCard(q: Req): Any {
        val placeId = q.f("placeId")
        s.cards.values.firstOrNull { placeId != null && placeId in it.googlePlaceIds }?.let { seen(q.me, it); return s.cardJson(it, q.me) }
        val c = newCard(q, q.need("name"))
        placeId?.let { c.googlePlaceIds += it }
        c.website = q.f("website"); c.phone = q.f("phone"); c.address = q.f("address")
        coords(c, q.f("coords"))
        return s.cardJson(c, q.me)
    }

    private fun addOnlineCard(q: Req): Any {
        val website = q.need("website").trim()
        val c = s.cards.values.firstOrNull { it.online && it.website.equals(website, true) } ?: newCard(q, q.need("name"))
        c.online = true; c.website = website
        seen(q.me, c)
        return s.cardJson(c, q.me)
    }

    private fun addUserCard(q: Req): Any {
        val c = newCard(q, q.need("name"))
        c.address = q.need("address")
        coords(c, q.need("coords"))
        return s.cardJson(c, q.me)
    }

    private fun uploadPicture(q: Req): Any {
        val p = pictureOr404(q.p("id"))
        if (p.ownerId != q.me.id) fail(403, "This is not your picture")
        val bytes = multipartPart(q, "picture") ?: fail(400, "Missing part: picture")
        ImageIO.createImageInputStream(ByteArrayInputStream(bytes)).use { iis ->
            val reader = ImageIO.getImageReaders(iis).asSequence().firstOrNull() ?: fail(400, "Not an image")
            reader.input = iis
            p.width = reader.getWidth(0); p.height = reader.getHeight(0)
            reader.dispose()
        }
        p.bytes = bytes
        p.url = "stored"
        return s.pic(p.id)!!
    }

    /** The bytes of the multipart part with this name (ISO-8859-1 maps bytes 1:1 to chars). */
    private fun multipartPart(q: Req, name: String): ByteArray? {
        val ct = q.ex.requestHeaders.getFirst("Content-Type") ?: return null
        val boundary = ct.substringAfter("boundary=", "").trim('"').ifEmpty { return null }
        for (part in String(q.body, Charsets.ISO_8859_1).split("--$boundary")) {
            val end = part.indexOf("\r\n\r\n")
            if (end < 0 || !part.substring(0, end).contains("name=\"$name\"")) continue
            return part.substring(end + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }

    private fun media(id: String): Any {
        val p = pictureOr404(id)
        p.bytes?.let { return Raw("image/jpeg", it) }
        val img = BufferedImage(p.width ?: 64, p.height ?: 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = runCatching { Color.decode(p.color) }.getOrDefault(Color.GRAY); fillRect(0, 0, img.width, img.height); dispose() }
        return Raw("image/jpeg", jpeg(img))
    }

    private fun jpeg(img: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()

    private fun resize(q: Req): Any {
        val url = q.need("url")
        val base = "http://127.0.0.1:$port/media/"
        if (!url.startsWith(base)) fail(404, "Only this server's media can be resized")
        val src = ImageIO.read(ByteArrayInputStream((media(url.removePrefix(base).substringBefore('.')) as Raw).bytes)) ?: fail(400, "Not an image")
        val w = q.int("width", src.width).coerceIn(1, 4096)
        val h = q.int("height", src.height).coerceIn(1, 4096)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(src, 0, 0, w, h, null); dispose() }
        return Raw("image/jpeg", jpeg(out))
    }

    private fun searchCities(q: Req): Any {
        val text = (q.f("q") ?: "").trim().lowercase()
        val onlyCities = q.f("filter") == "cities"
        return s.cities.values.filter {
            text.isEmpty() || it.name.lowercase().contains(text) ||
                (!onlyCities && (s.countries[it.country]?.s("name") ?: it.subtitle).lowercase().contains(text))
        }.map { s.cityJson(it) }
    }

    private fun latLng(raw: String): Pair<Double, Double> {
        val parts = raw.split(',').mapNotNull { it.trim().toDoubleOrNull() }
        if (parts.size != 2) fail(400, "Expected \"lat,lng\": $raw")
        return parts[0] to parts[1]
    }

    private fun encodePolyline(points: List<Pair<Double, Double>>): String {
        val sb = StringBuilder()
        var prevLat = 0L
        var prevLng = 0L
        fun enc(v: Long) {
            var x = if (v < 0) (v shl 1).inv() else v shl 1
            while (x >= 0x20) { sb.append(((0x20 or (x and 0x1f).toInt()) + 63).toChar()); x = x shr 5 }
            sb.append((x + 63).toInt().toChar())
        }
        for ((lat, lng) in points) {
            val la = Math.round(lat * 1e5)
            val ln = Math.round(lng * 1e5)
            enc(la - prevLat); enc(ln - prevLng)
            prevLat = la; prevLng = ln
        }
        return sb.toString()
    }

    // Pictures whose id holds the query word, or all of them when none does.
    private fun unsplashSearch(q: Req): Any {
        // Unsplash answers 401 when the access key is missing or not valid. Here any client_id
        // value is accepted, even an empty one, and only a request with no client_id at all fails,
        // with 400.
        q.need("client_id")
        val word = q.need("query").trim().lowercase()
        val all = s.pictures.values.filter { it.url != "placeholder" }
        // Unsplash matches the query against the photos' own content and returns an empty results
        // list when nothing matches. This stub matches only against picture ids, and a miss falls
        // back to every held picture that is not a placeholder.
        val hits = all.filter { word in it.id.lowercase() }.ifEmpty { all }
        val results = hits.map { p ->
            val url = s.pic(p.id)?.get("url")
            obj("urls" to obj("regular" to url, "thumb" to url), "user" to obj("name" to (p.credit ?: p.ownerId ?: "Lemi")))
        }
        // Unsplash pages its search results with page and per_page (10 per page by default) and
        // also returns total_pages and fuller photo objects. This stub ignores paging, sends every
        // hit at once and gives each result only urls.regular, urls.thumb and user.name.
        return obj("total" to results.size, "results" to results)
    }

    private fun directions(q: Req): Any {
        val a = latLng(q.need("origin"))
        val b = latLng(q.need("destination"))
        val metres = haversine(a.first, a.second, b.first, b.second).roundToInt()
        val kmh = when (q.f("mode")) { "walking" -> 5.0; "bicycling" -> 15.0; "transit" -> 25.0; else -> 40.0 }
        val secs = (metres / (kmh / 3.6)).roundToInt()
        val mins = (secs + 59) / 60
        val durText = if (mins < 60) "$mins min${if (mins == 1) "" else "s"}"
        else "${mins / 60} hour${if (mins / 60 == 1) "" else "s"} ${mins % 60} mins"
        val distText = if (metres < 1000) "$metres m" else String.format(Locale.US, "%.1f km", metres / 1000.0)
        val line = encodePolyline(listOf(a, b))
        return obj("routes" to listOf(obj(
            "steps" to listOf(obj("polyline" to line)),
            "legs" to listOf(obj("distance" to obj("text" to distText, "value" to metres), "duration" to obj("text" to durText, "value" to secs))),
            "overview_polyline" to obj("points" to line)
        )))
    }

    // ---- 2.6 notifications, vanity, groups

    private fun claimGems(q: Req): Any {
        val n = s.notifications.firstOrNull { it.id == q.p("id") && it.to == q.me.id } ?: fail(404, "Notification not found")
        val gems = n.gems ?: fail(400, "Nothing to claim")
        if (n.claimed) fail(409, "Already claimed")
        n.claimed = true
        q.me.gems += gems
        s.transactions += TxRec(s.newId(), q.me.id, "Gems claimed", n.text, gems, null)
        return ok
    }

    private fun vanity(q: Req, kind: String): Any {
        val u = userOr404(q.p("id"))
        val ls = s.listsOf(u, q.me)
        val byCard = ls.flatMap { l -> l.cards.mapNotNull { s.cards[it] }.map { it to l } }
        fun lists(pairs: List<Pair<CardRec, ListRec>>) = pairs.map { it.second }.distinct().map { s.listJson(it, q.me) }
        return when (kind) {
            "countries" -> obj("countries" to byCard.groupBy { s.cardCity(it.first)?.country }.filterKeys { it != null }.map { (cid, pairs) ->
                val country = s.countries[cid]
                obj("id" to cid, "name" to (country?.s("name") ?: cid), "picture" to s.pic(country?.s("picture")), "lists" to lists(pairs))
            })
            "cities" -> obj("cities" to byCard.groupBy { s.cardCity(it.first) }.filterKeys { it != null }.map { (c, pairs) -> s.cityJson(c, lists(pairs)) })
            else -> obj("places" to byCard.groupBy { it.first }.map { (c, pairs) ->
                val photo = c.pictures.firstOrNull() ?: pairs.firstNotNullOfOrNull { it.second.photos[c.id]?.firstOrNull() }
                obj("_id" to c.id, "name" to c.name, "picture" to s.pic(photo), "lists" to lists(pairs), "isHeader" to false)
            })
        }
    }

    private fun groupOr404(id: String) = s.groups[id] ?: fail(404, "Group not found")

    private fun groupJson(g: JsonObject, v: UserRec): J = obj(
        "_id" to g.s("_id"), "name" to g.s("name"), "location" to (g.s("location") ?: ""), "description" to (g.s("description") ?: ""),
        "picture" to s.pic(g.s("picture")), "num_personal" to g.strs("personal").size, "num_business" to g.strs("business").size,
        "sales" to (g.d("sales") ?: 0.0), "currency" to (g.s("currency") ?: ""),
        "personal" to g.strs("personal").mapNotNull { s.users[it] }.map { s.userJson(it, v) },
        "business" to g.strs("business").mapNotNull { s.users[it] }.map { s.userJson(it, v) },
        "promos" to g.strs("promos").mapNotNull { s.coupons[it] }.map { s.marketCoupon(it) }
    )

    // ---- 2.7 market, coupons, wallet, handover, deep links

    private fun market(q: Req): Any {
        val m = s.data.o("market")?.o(q.f("city") ?: "")
        val sections = m?.getAsJsonArray("sections")?.map { it.asJsonObject }?.map { sec ->
            val ids = sec.strs("ids")
            val data: List<Any?> = when (sec.s("type")) {
                "businesses" -> ids.mapNotNull { s.cards[it] }.map { s.cardJson(it, q.me) }
                "coupons" -> ids.mapNotNull { s.coupons[it] }.map { s.marketCoupon(it) }
                else -> ids.mapNotNull { s.products[it] }.map { s.productJson(it, q.me) }
            }
            obj("type" to sec.s("type"), "name" to (sec.s("name") ?: ""), "blob" to (sec.s("blob") ?: ""), "appearance" to sec.s("appearance"), "data" to data)
        } ?: emptyList()
        return obj("currency" to (m?.s("currency") ?: s.data.s("currency") ?: "PHP"), "sections" to sections)
    }

    private fun exhibitionJson(e: JsonObject, v: UserRec): J = obj("_id" to e.s("_id"), "name" to e.s("name"),
        "picture" to s.pic(e.s("picture")), "businesses" to e.strs("businesses").mapNotNull { s.users[it] }.map { s.userJson(it, v, true) })

    private fun productDetails(q: Req): Any {
        val id = q.p("id")
        val p = s.products[id] ?: s.products.values.firstOrNull { it.s("sku") == id } ?: fail(404, "Product not found")
        val owner = s.users[p.s("owner")] ?: fail(404, "Seller not found")
        val related = s.products.values.filter { it !== p }.sortedBy { if (it.s("category") == p.s("category")) 0 else 1 }
        return obj("related_header" to "You may also like", "related_products" to related.map { s.productJson(it, q.me) },
            "product" to s.productJson(p, q.me), "user" to s.userJson(owner, q.me, true), "can_purchase" to p.b("inStock"))
    }

    private fun handover(q: Req): Any {
        val target = q.need("target")
        val extra = listOf("product", "list", "card", "coupon").mapNotNull { k -> q.query[k]?.let { "&$k=" + URLEncoder.encode(it, "UTF-8") } }
        return obj("url" to "http://127.0.0.1:$port/partner/$target?user=${q.me.id}${extra.joinToString("")}")
    }

    private fun claimCoupon(q: Req): Any {
        val cp = s.coupons[q.need("id")] ?: fail(404, "Deal not found")
        if (!cp.b("active")) fail(400, "This deal has ended")
        if ((cp.d("price") ?: 0.0) > 0.0) fail(400, "This deal is not free")
        if (cp.i("max_num") > 0 && s.claimedCount(cp) >= cp.i("max_num")) fail(400, "This deal is sold out")
        if (s.purchases.any { it.userId == q.me.id && it.couponId == cp.s("_id") && !it.used && !it.removed }) fail(409, "You already claimed this deal")
        val gems = cp.i("gemsNeeded")
        if (gems > q.me.gems) fail(400, "You need $gems gems for this deal")
        if (gems > 0) {
            q.me.gems -= gems
            s.transactions += TxRec(s.newId(), q.me.id, "Deal claimed", cp.s("name") ?: "", -gems, cp.strs("pictures").firstOrNull())
        }
        s.purchases += PurchaseRec(s.newId(), q.me.id, cp.s("_id")!!, s.newSecret().take(8).uppercase())
        return ok
    }

    private fun myPurchase(q: Req, id: String) =
        s.purchases.firstOrNull { it.userId == q.me.id && (it.id == id || it.couponId == id) } ?: fail(404, "Deal not found")

    private fun historyJson(pr: PurchaseRec): J {
        val cp = s.coupons[pr.couponId]!!
        val c = s.cards[cp.s("card")]
        val card = obj("_id" to (c?.id ?: ""), "name" to (c?.name ?: ""), "address" to (c?.address ?: ""))
        val u = s.users[pr.userId]!!
        return obj("__v" to 0, "_id" to pr.id, "coupon" to obj(
            "__v" to 0, "_id" to cp.s("_id"), "active" to cp.b("active"), "card" to card, "created" to iso(pr.created),
            "currency" to (cp.s("currency") ?: ""), "expiry" to (s.expiryOf(pr)?.let { iso(it) } ?: ""),
            "longDescription" to (cp.s("longDescription") ?: ""), "max_num" to cp.i("max_num"), "name" to cp.s("name"),
            "num_claimed" to s.claimedCount(cp), "num_used" to s.purchases.count { it.couponId == pr.couponId && it.used },
            "originalPrice" to (cp.d("originalPrice") ?: 0.0).toInt(), "pictures" to cp.strs("pictures").mapNotNull { s.pic(it)?.get("url") },
            "price" to (cp.d("price") ?: 0.0).toInt(), "sku" to (cp.s("sku") ?: ""), "terms" to (cp.s("terms") ?: ""), "validity" to (cp.s("validity") ?: "")
        ), "created" to iso(pr.created), "isGiftCoupon" to false, "paid" to true, "secret" to pr.secret, "used" to pr.used,
            "user" to obj("_id" to u.id, "bio" to (u.bio ?: ""), "name" to u.name, "username" to u.username), "rate" to "",
            "details" to obj("amount" to String.format(Locale.US, "%.2f", cp.d("price") ?: 0.0), "currency" to (cp.s("currency") ?: "")),
            "card" to card)
    }

    private fun txJson(t: TxRec): J = obj("_id" to t.id, "title" to t.title, "subtitle" to t.subtitle, "date" to day(t.date),
        "value" to (if (t.value >= 0) "+${t.value}" else "${t.value}"), "valueColor" to if (t.value >= 0) "#00CB4A" else "#FF368B",
        "title2" to null, "value2" to null, "value2Color" to null, "picture" to s.pic(t.pictureId))

    private fun deepLink(q: Req): Any {
        val raw = q.need("url").trim()
        val uri = runCatching { URI(if (raw.contains("://")) raw else "https://lemiapp.com/" + raw.trimStart('/')) }.getOrNull()
        var segs = uri?.path?.split('/')?.filter { it.isNotEmpty() } ?: emptyList()
        val comments = segs.lastOrNull() == "comments" || (uri?.query ?: "").contains("comments")
        if (segs.lastOrNull() == "comments") segs = segs.dropLast(1)
        fun res(type: String, list: String? = null, card: String? = null, user: String? = null, username: String? = null,
                product: String? = null, withComments: Boolean? = null) =
            obj("type" to type, "card" to card, "product" to product, "list" to list, "user" to user, "username" to username, "comments" to withComments)
        val unknown = res("unknown")
        return when (segs.size) {
            1 -> s.user(segs[0])?.let { res("user", user = it.id, username = it.username) } ?: unknown
            2 -> when (segs[0]) {
                "list" -> s.lists[segs[1]]?.let { res("list", list = it.id, withComments = comments) }
                    ?: s.posts.firstOrNull { it.id == segs[1] }?.let { res("list", list = it.listId, card = it.cardId) } ?: unknown
                "card" -> s.cards[segs[1]]?.let { res("card", card = it.id) } ?: unknown
                "product" -> s.products[segs[1]]?.let { res("product", product = segs[1], user = it.s("owner")) } ?: unknown
                else -> listBySlug(segs[0], segs[1])?.let { res("list", list = it.id, withComments = comments) } ?: unknown
            }
            3 -> listBySlug(segs[0], segs[1])?.let { l ->
                l.cards.firstOrNull { slugify(s.cards[it]?.name ?: "") == segs[2] }?.let { res("list", list = l.id, card = it) }
            } ?: unknown
            else -> unknown
        }
    }

    private fun listBySlug(username: String, slug: String): ListRec? {
        val u = s.user(username) ?: return null
        return s.lists.values.firstOrNull { it.ownerId == u.id && it.slug == slug }
    }
}
