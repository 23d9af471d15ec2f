/*
 * Wraps a Retrofit ApiService in static calls that the rest of the app uses to reach the backend.
 * One shared OkHttp client adds client headers to every request and logs each response. It also
 * turns any 4xx or 5xx status into a WeirdError before Retrofit reads the body, so failed calls
 * reach subscribers as errors. Most calls go through prepareObservable, which runs the request on
 * the IO scheduler, delivers results on the Android main thread, maps errors through
 * PrepareObservableErrorMapper and shares one request among subscribers. The calls that return the
 * raw ApiService stream skip all of that, so their callers choose threads and handle errors
 * themselves.
 */
package travel.lemi.api

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import travel.lemi.models.Bookmarks
import travel.lemi.models.Card
import travel.lemi.models.Categories
import travel.lemi.models.City
import travel.lemi.models.Exhibition
import travel.lemi.models.LemiGroup
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Location
import travel.lemi.models.LoyaltyCards
import travel.lemi.models.Notification
import travel.lemi.models.OfferUser
import travel.lemi.models.Picture
import travel.lemi.models.Places
import travel.lemi.models.Post
import travel.lemi.models.ProductDetails
import travel.lemi.models.Purchase
import travel.lemi.models.PurchaseHistory
import travel.lemi.models.PurchasedCouponsList
import travel.lemi.models.Remark
import travel.lemi.models.RichPreview
import travel.lemi.models.SeeAllList
import travel.lemi.models.Transaction
import travel.lemi.models.User

/**
 * Holds no instance state; everything lives in the companion object, so callers use
 * ApiManager.getMe(...) and the like without creating an instance.
 */
class ApiManager {

    companion object {

        /**
         * Log tag for the one status line the interceptor writes per response.
         */
        private const val TAG = "ApiService"

        /**
         * Built once, when the companion object is first initialised, and reused by every method
         * below, so all calls share one OkHttpClient, its connection pool and its interceptor.
         */
        private val api: ApiService = create()

        /**
         * Builds the stack in order: interceptor, OkHttp client, Gson, Retrofit, then the
         * ApiService proxy. It is public, so calling it directly builds a second, independent
         * client rather than returning the shared api field.
         */
        fun create(): ApiService {

            // Adds client headers, logs each call and turns 4xx/5xx responses into WeirdError
            val logger = Interceptor { chain: Interceptor.Chain ->
                val userAgent = "travel.lemi/3.16.0 Android; SDK ${Build.VERSION.SDK_INT}"
                // OkHttp requests are immutable, so the headers go on a rebuilt copy. The language
                // is read on every request, so a change of device locale applies to the next call;
                // a German locale, for example, sends "de".
                val newestRequest = chain.request().newBuilder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Accept-Language", Locale.getDefault().language)
                        .build()
                // proceed sends the request down the chain and blocks the calling thread until the
                // response arrives or one of the 60-second timeouts fires.
                val response = chain.proceed(newestRequest)
                // Logs status, method and full URL with its query string for every response,
                // successful or not, for example "404 GET" followed by the URL; bodies and headers
                // are not logged.
                Log.i(TAG, "${response.code()} ${newestRequest.method()} ${newestRequest.url()}")
                // Only statuses 400 through 599 count as failures; a 2xx or 3xx response, for
                // example 304, goes on to Retrofit unchanged.
                if (response.code() in 400..599) {
                    // A plain Gson is used for error bodies, separate from the configured instance
                    // that Retrofit uses for normal responses.
                    val gson = Gson()
                    // body().string() consumes the error body, which is acceptable because this
                    // response is never returned. Gson yields null for a null or empty body, which
                    // leads to the generic message below. A body that is not valid JSON makes Gson
                    // throw its own parse exception instead of a WeirdError.
                    val errorResult = gson.fromJson(response.body()?.string(), ApiResultModels.ErrorResult::class.java)
                    if (errorResult != null) {
                        // Throwing here ends the call; the RxJava2 adapter delivers the exception
                        // to the Observable or Completable as onError, carrying the server's
                        // message text.
                        throw WeirdError(errorResult.message)
                    } else {
                        throw WeirdError("Unexpected error")
                    }
                }
                // Only responses with a status outside 400..599 reach this line and go back to
                // Retrofit.
                response
            }

            // Connect, read and write each get 60 seconds. The write timeout applies to each write
            // operation rather than to a whole upload such as sendPictureData.
            val client = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(logger)
                    .build()

            // The PostProcessingEnabler factory is registered on the Gson that Retrofit converts
            // bodies with, so Gson consults it for every type parsed from a response.
            val gson = GsonBuilder()
                    .registerTypeAdapterFactory(PostProcessingEnabler())
                    .create()

            // The base URL ends in "/", which Retrofit requires. Relative paths in ApiService
            // resolve under "api/", but a path that starts with "/" would replace it. The setting
            // lemi.api.base points the app at another server (e.g. the replacement backend).
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(System.getProperty("lemi.api.base", "https://app.example/api/"))
                    .client(client)
                    .build()

            // Returns a proxy; each ApiService method only describes a request, which runs when
            // its Observable or Completable is subscribed.
            return retrofit.create(ApiService::class.java)
        }

        /**
         * The cast is unchecked because one mapper object, typed for no particular element type,
         * is reused for every T.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> prepareObservable(o: Observable<T>): Observable<T> {
            // The order matters. subscribeOn puts the HTTP call on an IO thread and observeOn
            // moves results to the main thread, so the error mapper also runs on the main thread.
            // share comes last, so every subscriber sees the mapped, main-thread stream. share
            // keeps one upstream request while at least one subscriber is attached; after the last
            // one leaves, the next subscriber starts a fresh request.
            return o.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(PrepareObservableErrorMapper as Function<Throwable, ObservableSource<T>>)
                    .share()
        }

        /**
         * Returns the ApiService stream as is, with no schedulers, no error mapping and no
         * sharing, so subscribing from the main thread would run the network call there.
         */
        fun getLists(token: String, following: Int, limit: Int, filter: String?, offSet: Int): Observable<MutableList<LemiList>> {
            return api.getLists(token, following, limit, filter, offSet)
        }

        fun getCollection(token: String, listId: String): Observable<LemiList> {
            return prepareObservable(api.getCollection(token, listId))
        }

        fun getDirections(token: String, origin: String, destination: String, mode: String): Observable<ApiResultModels.DirectionResults> {
            return prepareObservable(api.getDirections(token, origin, destination, mode))
        }

        /**
         * Same result type as getDirections but sends no travel mode.
         */
        fun getDistance(token: String, origin: String, destination: String): Observable<ApiResultModels.DirectionResults> {
            return prepareObservable(api.getDistance(token, origin, destination))
        }
        /**
         * getHandover, getClaimEcomCoupon, getHandoverDetails and getHandoverPost all yield a
         * HandoverLinkResult; they differ only in the extra ids sent.
         */
        fun getHandover(token: String, target: String): Observable<ApiResultModels.HandoverLinkResult> {
            return prepareObservable(api.getHandover(token, target))
        }
        fun getClaimEcomCoupon(token: String, target: String, id: String): Observable<ApiResultModels.HandoverLinkResult> {
            return prepareObservable(api.getClaimEcomCoupon(token, target, id))
        }

        fun getWalletDetails(token: String): Observable<ApiResultModels.WalletDetailsResult> {
            return prepareObservable(api.getWalletDetails(token))
        }

        fun getTransactions(token: String): Observable<List<Transaction>> {
            return prepareObservable(api.getTransactions(token))
        }

        fun getCities(token: String, search: String): Observable<List<City>> {
            return prepareObservable(api.getCities(token, search))
        }
        fun getCitiesfilter(token: String, search: String, cities: String): Observable<List<City>> {
            return prepareObservable(api.getCitiesfilter(token, search, cities))
        }

        /**
         * Takes longitude first and a Float zoom, whereas nearestCity further down takes latitude
         * first and an Int zoom, so argument order must match each method.
         */
        fun getNearestCities(lng: Double, lat: Double, zoom: Float): Observable<List<City>> {
            return prepareObservable(api.getNearestCities(lng, lat, zoom))
        }

        fun setLocation(token: String, home_city: String, additional_cities: String?): Observable<Location> {
            return prepareObservable(api.setLocation(token, home_city, additional_cities))
        }

        fun getNotifications(token: String): Observable<List<Notification>> {
            return prepareObservable(api.getNotifications(token))
        }

        fun getCollectionMeta(token: String, listId: String): Observable<ListMeta> {
            return prepareObservable(api.getCollectionMeta(token, listId))
        }

        fun getPostsAboutBusinessUser(token: String, userId: String): Observable<List<Post>> {
            return prepareObservable(api.getPostsAboutBusinessUser(token, userId))
        }

        fun getPostsOther(token: String, listid: String, cardid: String): Observable<List<Post>> {
            return prepareObservable(api.getPostsOther(token, listid, cardid))
        }

        fun getUserByUsername(token: String, username: String): Observable<User> {
            return prepareObservable(api.getUser(token, "@$username", "1"))
        }

        fun getCardDetails(token: String, cardId: String): Observable<Card> {
            return prepareObservable(api.getCardDetails(token, cardId))
        }

        fun setCardDetails(token: String, cardId: String, name: String, address: String, phone: String, email: String, website: String, categories: String): Observable<Card> {
            return prepareObservable(api.setCardDetails(token, cardId, name, address, phone, email, website, categories))
        }

        fun getProductsDetails(token: String, productSkuOrId: String): Observable<ProductDetails> {
            return prepareObservable(api.getProductsDetails(token, productSkuOrId))
        }

        fun getHandoverDetails(token: String, target: String, id: String): Observable<ApiResultModels.HandoverLinkResult> {
            return prepareObservable(api.getHandoverDetails(token, target, id))
        }
        fun getHandoverPost(token: String, target: String, id: String,cardId: String): Observable<ApiResultModels.HandoverLinkResult> {
            return prepareObservable(api.getHandoverPost(token, target, id,cardId))
        }

        fun searchUsers(token: String, q: String): Observable<ApiResultModels.UserSearchResult> {
            return prepareObservable(api.searchUsers(token, q))
        }

        fun getGroup(token: String, id: String): Observable<LemiGroup> {
            return prepareObservable(api.getGroup(token, id))
        }

        /**
         * Same endpoint and "1" argument as the non-universal branches of getMePersonal and
         * getMeBusiness.
         */
        fun getMe(token: String): Observable<User> {
            return prepareObservable(api.getMe(token, "1"))
        }

        /**
         * When isUniversal is true, the profile is fetched through getMeAspect with "personal".
         * When false, it falls back to the plain getMe call, so getMePersonal(false, t) and
         * getMeBusiness(false, t) send identical requests.
         */
        fun getMePersonal(isUniversal: Boolean,token: String): Observable<User> {
            if(isUniversal){
            return prepareObservable(api.getMeAspect(token, "personal"))
            }
            else{
                return prepareObservable(api.getMe(token, "1"))
            }
        }

        /**
         * Mirrors getMePersonal with the "business" aspect; only the true branch differs.
         */
        fun getMeBusiness(isUniversal: Boolean,token: String): Observable<User> {
            if(isUniversal){
                return prepareObservable(api.getMeAspect(token, "business"))
            }
            else{
                return prepareObservable(api.getMe(token, "1"))
            }
        }

        fun getMewithoutnocards(token: String): Observable<User> {
            return prepareObservable(api.getMewithoutnocards(token))
        }
        /**
         * Unwrapped like getLists, with a nullable city. offSet comes before limit here, whereas
         * getLists takes limit before offSet.
         */
        fun getPosts(token: String, following: Int, offSet: Int, limit: Int, city: String?): Observable<MutableList<Post>> {
            return api.getPosts(token, following, offSet, limit, city)
        }

        fun translate(text: String, target: String): Observable<ApiResultModels.TranslationResult> {
            return prepareObservable(api.translate(text, target))
        }

        /**
         * Returns the raw Completable with no thread switching or error mapping. Unlike most
         * methods here, token is nullable.
         */
        fun sendAnalyticsEvent(token: String?, event: String, parameters: String, identifier: String, abgroup: String): Completable {
            return api.sendAnalyticsEvent(token, event, parameters, identifier, abgroup)
        }

        /**
         * analytics defaults to "1" when the caller omits it; loginPhone has the same default.
         */
        fun loginEmail(email: String, password: String, analytics: String = "1"): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.loginEmail(email, password, analytics))
        }

        fun claimGems(token: String,id: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.claimGems(token,id))
        }

        fun loginPhoneOTP(phoneCountry: String, phoneNumber: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.loginPhoneOTP(phoneCountry, phoneNumber))
        }
        fun sendOTP(phoneCountry: String, phoneNumber: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.sendOTP(phoneCountry, phoneNumber))
        }

        /**
         * Returns a LoginResult, while registerCheckOTP below checks a code for the same phone
         * pair but returns only a SuccessResult.
         */
        fun loginCheckOTP(phoneCountry: String, phoneNumber: String, pin: String): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.loginCheckOTP(phoneCountry, phoneNumber, pin))
        }
        fun registerCheckOTP(phoneCountry: String, phoneNumber: String, code: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.registerCheckOTP(phoneCountry, phoneNumber, code))
        }

        /**
         * birthdayMonth and birthdayDay are sent as separate integers with no range check here, so
         * a value such as month 13 reaches the server unchanged.
         */
        fun registerUserWithEmail(email: String, name: String, username: String, password: String, tag: String, pronouns: String, birthdayMonth: Int, birthdayDay: Int): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.registerUserWithEmail(email, name, username, password, tag, pronouns, birthdayMonth, birthdayDay))
        }

        fun checkUsernameAvailable(username: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.checkUsernameAvailable(username))
        }

        fun registerUserWithPhone(phoneCountry: String, phoneNumber: String, name: String, username: String, password: String, tag: String, pronouns: String, birthdayMonth: Int, birthdayDay: Int): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.registerUserWithPhone(phoneCountry, phoneNumber, name, username, password, tag, pronouns, birthdayMonth, birthdayDay))
        }

        fun loginPhone(phoneCountry: String, phoneNumber: String, password: String, analytics: String = "1"): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.loginPhone(phoneCountry, phoneNumber, password, analytics))
        }

        fun report(token: String, listId: String, reason: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.report(token, listId, reason))
        }

        fun hide(token: String, postId: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.hide(token, postId))
        }

        fun likeList(token: String, listId: String, like: Int): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.likeList(token, listId, like))
        }

        /**
         * Unlike likeList, which returns a SuccessResult, this returns a NumLikesResult.
         */
        fun likePost(token: String, listId: String, cardId: String, like: Int): Observable<ApiResultModels.NumLikesResult> {
            return prepareObservable(api.likePost(token, listId, cardId, like))
        }
        fun removeClaimForDeal(token: String, dealID: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.removeClaimForDeal(token, dealID))

        }

        fun getFollowersMe(token: String): Observable<List<User>> {
            return prepareObservable(api.getFollowersMe(token))
        }

        /**
         * Both member getters call getGroupMembers and differ only in the aspect string,
         * "personal" or "business", the same values getMePersonal and getMeBusiness use.
         */
        fun getGroupMembersPersonal(token: String, groupId: String): Observable<List<User>> {
            return prepareObservable(api.getGroupMembers(token, groupId, "personal"))
        }

        fun getGroupMembersBusiness(token: String, groupId: String): Observable<List<User>> {
            return prepareObservable(api.getGroupMembers(token, groupId, "business"))
        }

        fun changeName(token: String, name: String): Observable<User> {
            return prepareObservable(api.changeName(token, name))
        }

        fun changeSocialsLink(token: String, link: String, type: String): Observable<ApiResultModels.SocialsLinkResult> {
            return prepareObservable(api.changeSocialsLink(token, link, type))
        }

        fun changeListTitleAndPrivacy(token: String, listId: String, title: String, is_private: Boolean, is_restricted: Boolean): Observable<LemiList> {
            return prepareObservable(api.changeListTitleAndPrivacy(token, listId, title, is_private, is_restricted))
        }

        fun changeListIntro(token: String, listId: String, longDescription: String): Observable<LemiList> {
            return prepareObservable(api.changeListIntro(token, listId, longDescription))
        }

        fun changeListCards(token: String, listId: String, cards: String): Observable<LemiList> {
            return prepareObservable(api.changeListCards(token, listId, cards))
        }

        fun changeListCover(token: String, listId: String, pictureId: String): Observable<LemiList> {
            return prepareObservable(api.changeListCover(token, listId, pictureId))
        }
        fun changeListUserPhotos(token: String, listId: String, cardId: String, ids: String): Observable<LemiList> {
            return prepareObservable(api.changeListUserPhotos(token, listId, cardId, ids))
        }

        fun changeWriteup(token: String, listId: String, cardId: String, text: String, genre: String): Observable<LemiList> {
            return prepareObservable(api.changeWriteup(token, listId, cardId, text, genre))
        }

        /**
         * prepareObservable only accepts Observables, so this and the other Completable methods
         * run on whatever schedulers the caller sets and get no error mapping.
         */
        fun deleteList(token: String, listId: String): Completable {
            return api.deleteList(token, listId)
        }

        fun changePassword(token: String, password: String, oldPassword: String): Observable<User> {
            return prepareObservable(api.changePassword(token, password, oldPassword))
        }

        /**
         * Only a length of zero is replaced; a whitespace-only bio such as "  " is sent unchanged.
         */
        fun changeBio(token: String, bio: String): Observable<User> {
            // An empty bio is sent as a single space
            val text = when(bio.length) { 0 -> " " else -> bio }
            return prepareObservable(api.changeBio(token, text))
        }

        fun changeAvatar(token: String, pictureId: String): Completable {
            return api.changeAvatar(token, pictureId)
        }

        fun changeProfileCover(token: String, pictureId: String): Completable {
            return api.changeProfileCover(token, pictureId)
        }

        fun getFollowers(token: String, userId: String): Observable<List<User>> {
            return prepareObservable(api.getFollowers(token, userId))
        }

        /**
         * Returns the flags as an untyped JsonElement, and unlike getMarketSections it skips
         * prepareObservable.
         */
        fun getFlags(token: String): Observable<JsonElement> {
            return api.getFlags(token)
        }

        fun getFollowing(token: String, userId: String): Observable<List<User>> {
            return prepareObservable(api.getFollowing(token, userId))
        }

        fun getOffer(token: String, userId: String): Observable<List<OfferUser>> {
            return prepareObservable(api.getOffer(token, userId))
        }

        /**
         * An unwrapped paged fetch like getPosts, with offSet before limit.
         */
        fun getPostsData(token: String, userId: String, offSet: Int, limit: Int): Observable<MutableList<Post>> {
            return api.getPostsData(token, userId, offSet, limit)
        }

        /**
         * An unwrapped Completable with an Int bookmark flag, the same shape as followList, except
         * that followList goes through prepareObservable and returns a SuccessResult.
         */
        fun followUserByUsername(token: String, username: String, bookmark: Int): Completable {
            return api.followUserByUsername(token, username, bookmark)
        }

        fun followList(token: String, listId: String, bookmark: Int): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.followList(token, listId, bookmark))
        }

        fun fetchBookmarks(token: String): Observable<Bookmarks> {
            return prepareObservable(api.fetchBookmarks(token))
        }

        fun sendFeedback(token: String, text: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.sendFeedback(token, text))
        }

        fun forgotPassword(email: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.forgotPassword(email))
        }

        fun preregister(email: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.preregister(email))
        }

        fun createList(token: String, title: String, isPrivate: Boolean, isRestricted: Boolean): Observable<LemiList> {
            return prepareObservable(api.createList(token, title, isPrivate, isRestricted))
        }

        /**
         * The full form of addCustomPlace; a shorter overload further down takes only a name and a
         * website. timeNeeded and coords pass through as given.
         */
        fun addCustomPlace(token: String, name: String, id: String, websiteUri: String, phoneNumber: String, address: String, timeNeeded: Int, coords: String): Observable<Card> {
            return prepareObservable(api.addCustomPlace(token, name, id, websiteUri, phoneNumber, address, timeNeeded, coords))
        }

        fun addPicturePlaceholder(token: String, credit: String): Observable<Picture> {
            return prepareObservable(api.addPicturePlaceholder(token, credit))
        }

        /**
         * Uploads the image as a multipart part for an existing picture id. The upload runs on the
         * IO scheduler and is subject to the client's per-operation write timeout.
         */
        fun sendPictureData(token: String, pictureId: String, image: MultipartBody.Part): Observable<Picture> {
            return prepareObservable(api.sendPictureData(token, pictureId, image))

        }

        fun postToFeed(token: String, listId: String, cardId: String, genre: String, writeup: String, new: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.postToFeed(token, listId, cardId, genre, writeup, new))
        }

        fun deleteCard(token: String, listId: String, cardId: String): Completable {
            return api.deleteCard(token, listId, cardId)
        }

        /**
         * The bounding box is passed as four separate numbers, min before max on each axis;
         * nothing here checks that min is below max.
         */
        fun getPostsForMap(token: String, limit: Int, minlng: Double, maxlng: Double, minlat: Double, maxlat: Double): Observable<MutableList<Post>> {
            return prepareObservable(api.getPostsForMap(token, limit, minlng, maxlng, minlat, maxlat))
        }

        fun getRemarks(token: String, listId: String): Observable<List<Remark>> {
            return prepareObservable(api.getRemarks(token, listId))
        }

        /**
         * cardId may be null and is passed to ApiService as is.
         */
        fun addRemark(token: String, listId: String, cardId: String?, text: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.addRemark(token, listId, cardId, text))
        }

        fun deleteRemark(token: String, listId: String, remarkID: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.deleteRemark(token, listId, remarkID))
        }

        fun deleteAccount(token: String, password: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.deleteAccount(token, password))
        }

        fun sendCardSuggestions(token: String, cardID: String, text: String): Completable {
            return api.sendCardSuggestions(token, cardID, text)
        }

        fun changeUserEmail(token: String, email: String): Observable<User> {
            return prepareObservable(api.changeUserEmail(token, email))
        }

        fun confirmPin(token: String, phoneCountry: String, phoneNumber: String, phoneVerificationCode: String): Observable<User> {
            return prepareObservable(api.confirmPin(token, phoneCountry, phoneNumber, phoneVerificationCode))
        }

        fun addPhoneNumber(token: String, phoneCountry: String, phoneNumber: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.addPhoneNumber(token, phoneCountry, phoneNumber))
        }

        fun getCityVanity(token: String, userId: String): Observable<ApiResultModels.CityVanityResult> {
            return prepareObservable(api.getCityVanity(token, userId))
        }

        fun getCountryVanity(token: String, userId: String): Observable<ApiResultModels.CountryVanityResult> {
            return prepareObservable(api.getCountryVanity(token, userId))
        }

        fun getPlacesVanity(token: String, userId: String): Observable<ApiResultModels.PlacesVanityResult> {
            return prepareObservable(api.getPlacesVanity(token, userId))
        }

        fun deepLink(url: String): Observable<ApiResultModels.DeepLinkResult> {
            return prepareObservable(api.deepLink(url))
        }

        fun updateListPinStatus(token: String, listId: String, isPinned: Int): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.updateListPinStatus(token, listId, isPinned))
        }

        /**
         * zoom defaults to 14 when omitted; latitude comes first here, the reverse of
         * getNearestCities.
         */
        fun nearestCity(lat: Double, lng: Double, zoom: Int = 14): Observable<List<City>> {
            return prepareObservable(api.nearestCity(lat, lng, zoom))
        }

        fun removeSuggested(token: String, id: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.removeSuggested(token, id))
        }

        /**
         * Delegates to ApiService.getCollaboratos under the name that callers use.
         */
        fun getCollaborators(token: String, listId: String): Observable<List<User>> {
            return prepareObservable(api.getCollaboratos(token, listId))
        }

        fun getClone(token: String, listId: String): Observable<LemiList> {
            return prepareObservable(api.getClone(token, listId))
        }

        /**
         * collaborators and removeCollaborators are each one string, passed through without
         * parsing.
         */
        fun updateCollaborators(token: String, listId: String, collaborators: String, removeCollaborators: String): Observable<ApiResultModels.CollaboratorsResult> {
            return prepareObservable(api.updateCollaborators(token, listId, collaborators, removeCollaborators))
        }

        /**
         * Returns the raw response body instead of a parsed model, so the caller reads it; the
         * params map goes to ApiService unchanged.
         */
        fun claimfreecoupon(token: String, params: HashMap<String, Any>): Observable<ResponseBody> {
            return prepareObservable(api.claimfreecoupon(token, params))
        }
        fun getPurchasedCouponsList(token: String): Observable<PurchasedCouponsList> {
            return prepareObservable(api.getPurchasedCouponsList(token))
        }

        fun removeCoupon(token: String, id: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.removeCoupon(token, id))
        }
        fun offerCouponDetails(token: String, id: String): Observable<Purchase> {
            return prepareObservable(api.offerCouponDetails(token, id))
        }

        fun movePostToDifferentList(token: String, sourceListID: String, destListID: String,cardID: String): Observable<ApiResultModels.SuccessResult> {
            return prepareObservable(api.movePostToDifferentList(token, sourceListID, destListID, cardID))
        }

        /**
         * Shares its name with the full addCustomPlace but resolves to a different ApiService
         * method through its three parameters.
         */
        fun addCustomPlace(token: String, name: String, website: String): Observable<Card> {
            return prepareObservable(api.addCustomPlace(token, name, website))
        }

        fun getRichPreview(token: String, url: String): Observable<RichPreview> {
            return prepareObservable(api.getRichPreview(token, url))
        }

        fun getPurchasedCouponsHistory(token: String): Observable<ArrayList<PurchaseHistory>> {
            return prepareObservable(api.getPurchasedCouponsHistory(token))
        }

        /**
         * block and unblock return Observable<Any>, so the emitted value is whatever Gson produced
         * for the body, with no model type.
         */
        fun block(token: String, userId: String): Observable<Any> {
            return prepareObservable(api.block(token, userId))
        }

        fun unblock(token: String, userId: String): Observable<Any> {
            return prepareObservable(api.unblock(token, userId))
        }

        /**
         * The only call here with no token and no arguments.
         */
        fun getCityName(): Observable<ApiResultModels.CityResult> {
            return prepareObservable(api.getCityName())
        }

        fun changeUserPronouns(token: String, pronouns: String): Observable<User> {
            return prepareObservable(api.changeUserPronouns(token, pronouns))
        }

        fun changeUserBirthday(token: String, birthMonth: Int, birthDay: Int): Observable<User> {
            return prepareObservable(api.changeUserBirthday(token, birthMonth, birthDay))
        }

        fun getSeeAllPosts(token: String, someId: String): Observable<List<Post>> {
            return prepareObservable(api.getSeeAllPosts(token, someId))
        }

        fun getSeeAllLists(token: String, someId: String): Observable<SeeAllList> {
            return prepareObservable(api.getSeeAllLists(token, someId))
        }
        fun loginSocial(type: String, email: String, idToken: String): Observable<ApiResultModels.LoginResult> {
            return prepareObservable(api.loginSocial(type, email, idToken))
        }
        fun changeUserName(token: String, username: String): Observable<User> {
            return prepareObservable(api.changeUserName(token, username))
        }
        /**
         * The caller chooses apiVersion, and city may be null; the result stays an untyped
         * JsonElement for the caller to interpret.
         */
        fun getMarketSections(token: String, apiVersion: String, city: String?): Observable<JsonElement> {
            return prepareObservable(api.getMarketSections(token, apiVersion, city))
        }
        fun getCategories(token: String): Observable<Categories> {
            return prepareObservable(api.getCategories(token))
        }
        /**
         * Sends the search text with city and coordinates together, latitude before longitude.
         */
        fun getPlaces(token: String, q: String, city: String, latitude: Double, longitude: Double): Observable<MutableList<Places>> {
            return prepareObservable(api.getPlaces(token, q,city,latitude,longitude))
        }
        fun getRecent(token: String): Observable<List<Card>> {
            return prepareObservable(api.getRecent(token))
        }
        fun getCard(token: String, id: String): Observable<Card> {
            return prepareObservable(api.getCard(token, id))
        }
        fun getExhibitions(token: String, city: String): Observable<MutableList<Exhibition>> {
            return prepareObservable(api.getExhibitions(token, city))
        }

        fun getSpotlight(token: String, city: String): Observable<List<User>> {
            return prepareObservable(api.getSpotlight(token, city))
        }
        /**
         * city is nullable here, whereas getExhibitions requires one.
         */
        fun getExhibitionDetails(token: String, id: String, city: String?): Observable<Exhibition> {
            return prepareObservable(api.getExhibitionDetails(token, id, city))
        }

        fun getLoyaltyCards(token: String): Observable<List<LoyaltyCards>> {
            return prepareObservable(api.getLoyaltyCards(token))
        }

        /**
         * Another way to create a Card from user input, alongside both addCustomPlace overloads;
         * coords is a preformatted string rather than numbers.
         */
        fun addPlace(token: String, name: String, address: String, coords:String): Observable<Card> {
            return prepareObservable(api.addPlace(token, name, address, coords))
        }

    }
}
