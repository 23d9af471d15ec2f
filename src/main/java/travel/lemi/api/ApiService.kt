/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one request built from
 * its annotations and returns an RxJava Observable or Completable that carries the decoded reply.
 * Nothing is stored between calls, and every authenticated method takes the Authorization header
 * value from the caller, which is sent as given. Several methods share one endpoint and differ
 * only in the parameters they send: the PATCH calls on v1/users, the PATCH calls on a collection,
 * the login calls and the handover calls. Paths that begin with a slash resolve from the host
 * root, while the others resolve under the base URL's path.
 */
package travel.lemi.api

import com.google.gson.JsonElement

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import travel.lemi.api.ApiResultModels.CityResult
import travel.lemi.api.ApiResultModels.CityVanityResult
import travel.lemi.api.ApiResultModels.CollaboratorsResult
import travel.lemi.api.ApiResultModels.CountryVanityResult
import travel.lemi.api.ApiResultModels.DeepLinkResult
import travel.lemi.api.ApiResultModels.DirectionResults
import travel.lemi.api.ApiResultModels.HandoverLinkResult
import travel.lemi.api.ApiResultModels.LoginResult
import travel.lemi.api.ApiResultModels.NumLikesResult
import travel.lemi.api.ApiResultModels.PlacesVanityResult
import travel.lemi.api.ApiResultModels.SocialsLinkResult
import travel.lemi.api.ApiResultModels.SuccessResult
import travel.lemi.api.ApiResultModels.TranslationResult
import travel.lemi.api.ApiResultModels.UserSearchResult
import travel.lemi.api.ApiResultModels.WalletDetailsResult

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
 * Retrofit builds the implementation and parses each method's annotations on first use; with the
 * RxJava adapter, a returned stream sends its request only when subscribed, and each new
 * subscription sends the request again.
 */
interface ApiService {

    /**
     * Shares v5/register with registerUserWithPhone, which sends phone_country and phone_number
     * where this sends email. Birthday month and day are written as decimal text, e.g. 3 and 14
     * become birthdayMonth=3 and birthdayDay=14.
     */
    @POST("v5/register")
    @FormUrlEncoded
    fun registerUserWithEmail(
        @Field("email") email: String,
        @Field("name") name: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("tag") tag: String,
        @Field("pronouns") pronouns: String,
        @Field("birthdayMonth") birthdayMonth: Int,
        @Field("birthdayDay") birthdayDay: Int

    ): Observable<LoginResult>

    /**
     * Kotlin fills in the analytics default of "1" on the caller's side, so the field is sent on
     * every call unless the caller passes another value.
     */
    @POST("v6/auth/login")
    @FormUrlEncoded
    fun loginEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("analytics") analytics: String = "1"
    ): Observable<LoginResult>

    /**
     * The phone number is split into phone_country and phone_number, the same pair every
     * phone-based method here sends.
     */
    @POST("v5/register")
    @FormUrlEncoded
    fun registerUserWithPhone(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String,
        @Field("name") name: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("tag") tag: String,
        @Field("pronouns") pronouns: String,
        @Field("birthdayMonth") birthdayMonth: Int,
        @Field("birthdayDay") birthdayDay: Int
    ): Observable<LoginResult>

    /**
     * Posts to the same v6/auth/login as loginEmail, keyed by the phone pair instead of email.
     */
    @POST("v6/auth/login")
    @FormUrlEncoded
    fun loginPhone(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String,
        @Field("password") password: String,
        @Field("analytics") analytics: String = "1"
    ): Observable<LoginResult>

    /**
     * Also posts to v6/auth/login, but sends pin instead of password and no analytics field, so
     * the server tells a code login from a password login only by which fields arrive.
     */
    @POST("v6/auth/login")
    @FormUrlEncoded
    fun loginCheckOTP(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String,
        @Field("pin") pin: String
    ): Observable<LoginResult>

    /**
     * Sends only the phone pair; registerCheckOTP is the call that submits a code for the same
     * pair, under the field code, and both reply with SuccessResult.
     */
    @POST("v5/auth/phone/registerverify")
    @FormUrlEncoded
    fun sendOTP(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String
    ): Observable<SuccessResult>

    @POST("v5/auth/phone/registerconfirm")
    @FormUrlEncoded
    fun registerCheckOTP(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String,
        @Field("code") code: String
    ): Observable<SuccessResult>

    /**
     * Sits on a separate login path from sendOTP; loginCheckOTP is the call that carries a pin for
     * the same phone pair.
     */
    @POST("v5/auth/phone/loginverify")
    @FormUrlEncoded
    fun loginPhoneOTP(
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String
    ): Observable<SuccessResult>

    /**
     * Unversioned v1 path, like the feedback and user PATCH calls, and it takes no Authorization
     * header.
     */
    @POST("v1/forgot-password")
    @FormUrlEncoded
    fun forgotPassword(
        @Field("email") email: String
    ): Observable<SuccessResult>

    @POST("v5/auth/check_username_availability")
    @FormUrlEncoded
    fun checkUsernameAvailable(
        @Field("username") username: String
    ): Observable<SuccessResult>

    @POST("v5/auth/preregister")
    @FormUrlEncoded
    fun preregister(
        @Field("email") email: String
    ): Observable<SuccessResult>

    /**
     * The leading slash makes this resolve from the host root, so the base URL's path is not
     * prepended; the Kotlin parameter idToken is sent under the field name socialtoken.
     */
    @FormUrlEncoded
    @POST("/api/v5/auth/social")
    fun loginSocial(
            @Field("type") type: String,
            @Field("email") email: String,
            @Field("socialtoken") idToken: String
    ): Observable<LoginResult>

    /**
     * PATCH on the shared v1/users resource; the phone pair and its verification code are the only
     * fields in the body, and the updated User is decoded from the reply.
     */
    @PATCH("v1/users")
    @FormUrlEncoded
    fun confirmPin(
        @Header("Authorization") token: String,
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String,
        @Field("phone_verification_code") phoneVerificationCode: String
    ): Observable<User>

    @POST("v1/feedback")
    @FormUrlEncoded
    fun sendFeedback(
        @Header("Authorization") token: String,
        @Field("text") text: String
    ): Observable<SuccessResult>

    /**
     * When nocards is null, Retrofit leaves that query parameter out entirely, so the request
     * carries only id.
     */
    @GET("v6/user")
    fun getUser(
        @Header("Authorization") header: String,
        @Query("id") userId: String,
        @Query("nocards") nocards: String?
    ): Observable<User>

    /**
     * Same endpoint as getMe, with no nocards query at all.
     */
    @GET("v6/users/me")
    fun getMewithoutnocards(
        @Header("Authorization") header: String
    ): Observable<User>

    @GET("v6/users/me")
    fun getMe(
        @Header("Authorization") header: String,
        @Query("nocards") nocards:String
    ): Observable<User>

    /**
     * The query string is fixed inside the URL, so every call carries nocards=1. aspect becomes
     * one URL-encoded path segment, so a slash inside it is encoded and does not add a segment.
     */
    @GET("v6/users/me/{aspect}?nocards=1")
    fun getMeAspect(
        @Header("Authorization") header: String,
        @Path("aspect") aspect: String
    ): Observable<User>

    /**
     * Offset pagination: offset counts items to skip and limit caps the page, e.g. limit 20 with
     * offset 40 asks for the third page of 20. A null filter is omitted from the query.
     */
    @GET("v6/lists")
    fun getLists(
        @Header("Authorization") header: String,
        @Query("following") following: Int,
        @Query("limit") limit: Int,
        @Query("filter") filter: String?,
        @Query("offset") initialOffset: Int

    ): Observable<MutableList<LemiList>>

    /**
     * Bounding-box search: west and east longitudes go out as minlng and maxlng, south and north
     * latitudes as minlat and maxlat, so passing the corners in the wrong order swaps min and max.
     */
    @GET("v5/posts/geosearch")
    fun getPostsForMap(
        @Header("Authorization") header: String,
        @Query("limit") postsLimit: Int,
        @Query("minlng") westLng: Double,
        @Query("maxlng") eastLng: Double,
        @Query("minlat") southLat: Double,
        @Query("maxlat") northLat: Double
    ): Observable<MutableList<Post>>

    /**
     * A null city drops that query parameter; following is sent as an integer.
     */
    @GET("v8/posts")
    fun getPosts(
        @Header("Authorization") header: String,
        @Query("following") following: Int,
        @Query("offset") paginationOffset: Int,
        @Query("limit") limit: Int,
        @Query("city") city: String?

    ): Observable<MutableList<Post>>

    /**
     * Profile feed on v7 rather than v8; the user id goes in the profile query parameter, paged by
     * offset and limit as in getPosts.
     */
    @GET("v7/posts")
    fun getPostsData(
        @Header("Authorization") header: String,
        @Query("profile") userId: String,
        @Query("offset") paginationOffset: Int,
        @Query("limit") limit: Int

    ): Observable<MutableList<Post>>

    /**
     * USERID is URL-encoded into the path, and the call takes no paging parameters.
     */
    @GET("v5/posts/byuser/{USERID}")
    fun getPostsAboutBusinessUser(
        @Header("Authorization") header: String,
        @Path("USERID") userId: String
    ): Observable<List<Post>>

    @GET("v5/collections/{listId}/remarks")
    fun getRemarks(
        @Header("Authorization") header: String,
        @Path("listId") listId: String
    ): Observable<List<Remark>>

    @POST(" v5/collections/{listID}/remarks/{remarkID}/remove")
    fun deleteRemark(
        @Header("Authorization") header: String,
        @Path("listID") listId: String,
        @Path("remarkID") remarkID: String
    ): Observable<SuccessResult>

    /**
     * The list id travels in the list form field, not in the path, whose collections segment is
     * the fixed word ignored. A null cardId leaves the card field out of the form.
     */
    @FormUrlEncoded
    @POST("v6/collections/ignored/remarks")
    fun addRemark(
        @Header("Authorization") header: String,
        @Field("list") listId: String,
        @Field("card") cardId: String?,
        @Field("text") text: String
    ): Observable<SuccessResult>

    /**
     * Returns the full list from v6; getCollectionMeta fetches the v5 meta view of the same id.
     */
    @GET("v6/collections/{listId}")
    fun getCollection(
            @Header("Authorization") header: String,
            @Path("listId") listId: String
    ): Observable<LemiList>

    @GET("v5/collections/{listId}/meta")
    fun getCollectionMeta(
        @Header("Authorization") header: String,
        @Path("listId") listId: String
    ): Observable<ListMeta>

    /**
     * One of several PATCH calls on v6/collections/{listId}, each sending only its own fields;
     * here the whole card set goes as a single string field.
     */
    @FormUrlEncoded
    @PATCH("v6/collections/{listId}")
    fun changeListCards(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Field("cards") cards: String
    ): Observable<LemiList>

    /**
     * Booleans are written into the form body as true or false.
     */
    @FormUrlEncoded
    @PATCH("v6/collections/{listId}")
    fun changeListTitleAndPrivacy(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Field("title") title: String,
        @Field("is_private") is_private: Boolean,
        @Field("is_restricted") is_restricted: Boolean
    ): Observable<LemiList>

    @FormUrlEncoded
    @PATCH("v6/collections/{listId}")
    fun changeListCover(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Field("picture") pictureId: String
    ): Observable<LemiList>

    @FormUrlEncoded
    @PATCH("v6/collections/{listId}")
    fun changeListIntro(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Field("longDescription") longDescription: String
    ): Observable<LemiList>


    /**
     * Uses its own sub-path with the card id in the path, and ids is one string field.
     */
    @FormUrlEncoded
    @PATCH("v6/collections/{listId}/userphotos/{cardId}")
    fun changeListUserPhotos(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Path("cardId") cardId: String,
        @Field("ids") ids: String
    ): Observable<LemiList>

    /**
     * Writeup sub-path where text and genre are both required. postToFeed, by contrast, sends a
     * writeup and genre together with the card in one request.
     */
    @FormUrlEncoded
    @PATCH("v6/collections/{listId}/writeup/{cardId}")
    fun changeWriteup(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Path("cardId") cardId: String,
        @Field("text") text: String,
        @Field("genre") genre: String
    ): Observable<LemiList>

    /**
     * v6 card lookup; getCard fetches a card through the places path instead.
     */
    @GET("v6/cards/{cardId}")
    fun getCardDetails(
        @Header("Authorization") header: String,
        @Path("cardId") cardId: String
    ): Observable<Card>

    /**
     * Every field is non-null, so all six are sent on each call, and categories is a single
     * string.
     */
    @FormUrlEncoded
    @PATCH("v5/cards/{cardId}")
    fun setCardDetails(
        @Header("Authorization") header: String,
        @Path("cardId") cardId: String,
        @Field("name") name: String,
        @Field("address") address: String,
        @Field("phone") phone: String,
        @Field("email") email: String,
        @Field("website") website: String,
        @Field("categories") categories: String
    ): Observable<Card>

    @GET("v5/notifications")
    fun getNotifications(
        @Header("Authorization") header: String
    ): Observable<List<Notification>>

    /**
     * POST with no body: only the notification id in the path identifies what is claimed.
     */
    @POST("v5/notifications/{id}/claim_gems")
    fun claimGems(
        @Header("Authorization") header: String,
        @Path("id") id: String
    ): Observable<SuccessResult>

    @GET("v7/bookmarks")
    fun fetchBookmarks(
        @Header("Authorization") header: String
    ): Observable<Bookmarks>

    @GET("v5/groups/{id}")
    fun getGroup(
        @Header("Authorization") header: String,
        @Path("id") id:String
    ):Observable<LemiGroup>

    /**
     * Both ids are path segments, so a call with group g and type t requests v5/groups/g/t.
     */
    @GET("v5/groups/{group}/{type}")
    fun getGroupMembers(
            @Header("Authorization") header: String,
            @Path("group") groupId: String,
            @Path("type") type: String
    ):Observable<List<User>>

    // follow/unfollow list
    @FormUrlEncoded
    @POST("v5/bookmarks/collection")
    fun followList(
        @Header("Authorization") header: String,
        @Field("id") listId: String,
        @Field("bookmark") bookmark: Int
    ): Observable<SuccessResult>

    // like/unlike list
    @FormUrlEncoded
    @POST("v5/likes/collection")
    fun likeList(
        @Header("Authorization") header: String,
        @Field("id") id: String,
        @Field("like") like: Int
    ): Observable<SuccessResult>

    /**
     * Completable: the reply body is ignored, and the stream only completes or fails.
     */
    @POST("v5/collections/{listId}/delete")
    fun deleteList(
        @Header("Authorization") header: String,
        @Path("listId") listId: String
    ): Completable

    /**
     * Absolute path resolved from the host root; the reason travels as a form field.
     */
    @FormUrlEncoded
    @POST("/api/v5/collections/{listId}/report")
    fun report(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Field("reason") reason: String
    ): Observable<SuccessResult>

    @GET("v5/user/{userId}/followers")
    fun getFollowers(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<List<User>>

    @GET("v5/user/{userId}/following")
    fun getFollowing(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<List<User>>

    @GET("v5/bookmarks/followers")
    fun getFollowersMe(
            @Header("Authorization") header: String
    ): Observable<List<User>>

    /**
     * Sends both the new password and old_password in one PATCH on v1/users.
     */
    @FormUrlEncoded
    @PATCH("v1/users")
    fun changePassword(
        @Header("Authorization") token: String,
        @Field("password") newPassword: String,
        @Field("old_password") oldPassword: String
    ): Observable<User>

    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeName(
        @Header("Authorization") token: String,
        @Field("name") name: String
    ): Observable<User>

    /**
     * Returns Completable, while changeBio and most other v1/users calls return the updated User,
     * so callers of this one receive no refreshed profile.
     */
    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeProfileCover(
        @Header("Authorization") token: String,
        @Field("coverPhoto") pictureId: String
    ): Completable

    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeBio(
        @Header("Authorization") token: String,
        @Field("bio") bio: String
    ): Observable<User>

    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeUserName(
        @Header("Authorization") token: String,
        @Field("username") username: String
    ): Observable<User>

    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeUserEmail(
        @Header("Authorization") token: String,
        @Field("email") email: String
    ): Observable<User>

    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeUserPronouns(
        @Header("Authorization") token: String,
        @Field("pronouns") pronouns: String
    ): Observable<User>

    /**
     * Month and day go as separate integers, and no year is sent.
     */
    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeUserBirthday(
        @Header("Authorization") token: String,
        @Field("birthdayMonth") birthdayMonth: Int,
        @Field("birthdayDay") birthdayDay: Int
    ): Observable<User>

    /**
     * Like changeProfileCover, it sends a picture id in a field and returns a Completable.
     */
    @FormUrlEncoded
    @PATCH("v1/users")
    fun changeAvatar(
        @Header("Authorization") token: String,
        @Field("picture") pictureId: String
    ): Completable

    /**
     * Parameter order is lng then lat, the reverse of nearestCity. zoom is a Float here, and no
     * token is sent.
     */
    @GET("v5/cities/nearest")
    fun getNearestCities(
        @Query("lng") lng: Double,
        @Query("lat") lat: Double,
        @Query("zoom") zoom: Float
    ): Observable<List<City>>

    /**
     * Absolute path on the same nearest-cities endpoint. It takes lat first and an Int zoom that
     * defaults to 14 when the caller omits it.
     */
    @GET("/api/v5/cities/nearest")
    fun nearestCity(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("zoom") zoom: Int = 14
    ): Observable<List<City>>

    @POST("v5/picture/{pictureId}")
    @Multipart
    fun sendPictureData(
        @Header("Authorization") token: String,
        @Path("pictureId") pictureId: String,
        @Part image: MultipartBody.Part
    ): Observable<Picture>

    /**
     * Creates a Picture from a credit string alone; no image bytes are part of this request.
     */
    @POST("v5/picture/placeholder")
    @FormUrlEncoded
    fun addPicturePlaceholder(
        @Header("Authorization") token: String,
        @Field("credit") credit: String
    ): Observable<Picture>

    /**
     * additional_cities is dropped from the form when null, so only home_city is sent.
     */
    @PATCH("v5/users/me/homecity")
    @FormUrlEncoded
    fun setLocation(
        @Header("Authorization") token: String,
        @Field("home_city") home_city: String,
        @Field("additional_cities") additional_cities: String?
    ): Observable<Location>

    @GET("v5/cities")
    fun getCities(
        @Header("Authorization") token: String,
        @Query("q") search: String
    ): Observable<List<City>>

    /**
     * Adds a filter query on top of the q search that getCities sends.
     */
    @GET("v5/cities")
    fun getCitiesfilter(
        @Header("Authorization") token: String,
        @Query("q") search: String,
        @Query("filter") cities: String
    ): Observable<List<City>>

    /**
     * The like flag is an Int, and the reply is decoded as NumLikesResult.
     */
    @FormUrlEncoded
    @POST("v5/likes/card")
    fun likePost(
        @Header("Authorization") token: String,
        @Field("collection") listId: String,
        @Field("card") cardId: String,
        @Field("like") like: Int
    ): Observable<NumLikesResult>

    /**
     * The created list is decoded from the reply, so its server id is available only after the
     * call succeeds.
     */
    @FormUrlEncoded
    @POST("v5/collections")
    fun createList(
        @Header("Authorization") header: String,
        @Field("title") title: String,
        @Field("is_private") isPrivate: Boolean,
        @Field("is_restricted") isRestricted: Boolean
    ): Observable<LemiList>

    @FormUrlEncoded
    @POST("v5/users/verifyphone")
    fun addPhoneNumber(
        @Header("Authorization") token: String,
        @Field("phone_country") phoneCountry: String,
        @Field("phone_number") phoneNumber: String
    ): Observable<SuccessResult>

    /**
     * isNew is a String and is sent exactly as passed in the new field.
     */
    @FormUrlEncoded
    @POST("v5/collections/{listId}/post")
    fun postToFeed(
            @Header("Authorization") header: String,
            @Path("listId") listId: String,
            @Field("card") cardId: String,
            @Field("genre") genre: String,
            @Field("writeup") writeup: String,
            @Field("new") isNew: String
    ): Observable<SuccessResult>

    @GET("v6/user/search")
    fun searchUsers(
        @Header("Authorization") header: String,
        @Query("q") query: String
    ): Observable<UserSearchResult>

    /**
     * A single request carries the source, destination and card ids.
     */
    @POST("v5/collections/movecard")
    @FormUrlEncoded
    fun movePostToDifferentList(
        @Header("Authorization") header: String,
        @Field("source") sourceListID: String,
        @Field("destination") destListID: String,
        @Field("card") cardID: String
    ): Observable<SuccessResult>

    @FormUrlEncoded
    @POST("v5/analytics")
    @Headers("X-Finds-Version: 3.16.0", "X-Finds-Platform: android")
    fun sendAnalyticsEvent(
        @Header("Authorization") header: String?,
        @Field("event") event: String,
        @Field("raw_parameters") parameters: String,
        @Field("identifier") identifier: String,
        @Field("abgroup") abgroup: String
    ): Completable

    /**
     * The reply stays an untyped JsonElement, and parsing is left to the caller.
     */
    @GET("v5/flags")
    fun getFlags(@Header("Authorization") header: String): Observable<JsonElement>

    @FormUrlEncoded
    @POST("v5/users/socials")
    fun changeSocialsLink(
        @Header("Authorization") header: String,
        @Field("url") url: String,
        @Field("type") type: String
    )
            : Observable<SocialsLinkResult>

    /**
     * Requires the account password in the form body.
     */
    @POST("v5/users/me/delete")
    @FormUrlEncoded
    fun deleteAccount(
        @Header("Authorization") header: String,
        @Field("password") password: String
    ): Observable<SuccessResult>

    /**
     * The value is URL-encoded into a single path segment whether it is a SKU or an id.
     */
    @GET("v6/products/{SKU_OR_ID}")
    fun getProductsDetails(
        @Header("Authorization") header: String,
        @Path("SKU_OR_ID") SKU_OR_ID: String
    ): Observable<ProductDetails>

    /**
     * POST with no body on an absolute path; only the post id identifies the target.
     */
    @POST("/api/v5/posts/{postId}/hide")
    fun hide(@Header("Authorization") header: String, @Path("postId") postId: String): Observable<SuccessResult>

    /**
     * Both ids sit in the path, and the Completable discards the reply.
     */
    @POST("v6/collections/deletecard/{listId}/{cardId}")
    fun deleteCard(
        @Header("Authorization") header: String,
        @Path("listId") listId: String,
        @Path("cardId") cardId: String
    ): Completable

    /**
     * The Kotlin parameter text is sent under the form field message, and the reply is discarded.
     */
    @FormUrlEncoded
    @POST("v5/cards/{cardID}/inaccurate")
    fun sendCardSuggestions(
            @Header("Authorization") header: String,
            @Path("cardID") cardID: String,
            @Field("message") text: String
    ): Completable

    @GET("/api/v6/cards/recent")
    fun getRecent(
            @Header("Authorization") header: String
    ): Observable<List<Card>>

    @GET("/api/v6/purchases")
    fun getPurchasedCouponsList(
            @Header("Authorization") header: String
    ): Observable<PurchasedCouponsList>

    /**
     * Declared as ArrayList rather than List, so callers get a mutable collection.
     */
    @GET("/api/v5/purchases/history")
    fun getPurchasedCouponsHistory(
            @Header("Authorization") header: String
    ): Observable<ArrayList<PurchaseHistory>>

    //POST /api/v5/purchases/oc/{ID}/remove
    @POST("/api/v5/purchases/oc/{id}/remove")
    fun removeCoupon(@Header("Authorization") header: String, @Path("id") id: String)
            : Observable<SuccessResult>

    @POST("v5/deals/{dealID}/removeclaim")
    fun removeClaimForDeal(
            @Header("Authorization") header: String,
            @Path("dealID") dealID: String
    ): Observable<SuccessResult>

    @GET("/api/v5/categories")
    fun getCategories(
            @Header("Authorization") header: String
    ): Observable<Categories>

    /**
     * origin and destination take the Kotlin parameters placeID and toID, and mode is passed as a
     * third query.
     */
    @GET("v5/directions")
    fun getDirections(
            @Header("Authorization") header: String,
            @Query("origin") placeID: String,
            @Query("destination") toID: String,
            @Query("mode") mode: String
    ): Observable<DirectionResults>

    /**
     * Same endpoint as getDirections, but without the mode parameter.
     */
    @GET("v5/directions")
    fun getDistance(
            @Header("Authorization") header: String,
            @Query("origin") placeID: String,
            @Query("destination") toID: String
    ): Observable<DirectionResults>

    /**
     * Several methods POST to /api/v5/handover with no body. Every parameter rides in the query
     * string and target is always present; e.g. getHandoverPost adds list and card.
     */
    @POST("/api/v5/handover")
    fun getHandover(
            @Header("Authorization") header: String,
            @Query("target") target: String
    ): Observable<HandoverLinkResult>

    @POST("/api/v5/handover")
    fun getHandoverDetails(
            @Header("Authorization") header: String,
            @Query("target") target: String,
            @Query("product") id: String
    ): Observable<HandoverLinkResult>

    @POST("/api/v5/handover")
    fun getHandoverPost(
            @Header("Authorization") header: String,
            @Query("target") target: String,
            @Query("list") id: String,
            @Query("card") cardid: String
    ): Observable<HandoverLinkResult>

    /**
     * Takes no token and no parameters.
     */
    @GET("/api/v5/cities/ip")
    fun getCityName(): Observable<CityResult>

    /**
     * The parameter named exhibitionId is sent as the city query and is omitted when null.
     */
    @GET("/api/v5/exhibitions")
    fun getExhibitions(
        @Header("Authorization") header: String,
        @Query("city") exhibitionId: String?
    ) : Observable<MutableList<Exhibition>>

    /**
     * The id goes in the path, and an optional city goes in the query, dropped when null.
     */
    @GET("/api/v5/exhibitions/{ID}")
    fun getExhibitionDetails(
        @Header("Authorization") header: String,
        @Path("ID") exhibitionId: String,
        @Query("city") cityId: String?
    ): Observable<Exhibition>

    @POST("/api/v5/user/suggested/remove/{id}")
    fun removeSuggested(
            @Header("Authorization") header: String,
            @Path("id") id: String): Observable<SuccessResult>

    /**
     * The configured converter serializes the HashMap as the request body. ResponseBody hands back
     * the raw reply, which the caller must read and close.
     */
    @POST("/api/v5/purchases/claimfreecoupon")
    fun claimfreecoupon(
        @Header("Authorization") header: String,
        @Body params: HashMap<String, Any>
    ): Observable<ResponseBody>

    /**
     * The parameter named exhibitionId fills the ID segment of a purchase path.
     */
    @GET("/api/v5/purchases/oc/{ID}")
    fun offerCouponDetails(
        @Header("Authorization") header: String,
        @Path("ID") exhibitionId: String
    ): Observable<Purchase>

    /**
     * q and city are always sent, while lat and lng are omitted when null.
     */
    @GET("/api/v5/places")
    fun getPlaces(
        @Header("Authorization") header: String,
        @Query("q") query: String,
        @Query("city") city: String,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?
    ): Observable<MutableList<Places>>

    @GET("/api/v5/places/card/{id}")
    fun getCard(@Header("Authorization") header: String, @Path("id") cardId: String): Observable<Card>

    /**
     * Overload of addCustomPlace that takes only name and website; Kotlin picks it by argument
     * list, and it posts to a different path from the other overload.
     */
    @POST("/api/v5/custom_cards/add_online")
    @FormUrlEncoded
    fun addCustomPlace(
        @Header("Authorization") header: String,
        @Field("name") name: String,
        @Field("website") websiteUri: String
    ): Observable<Card>


    /**
     * coords is one string, not separate latitude and longitude values.
     */
    @POST("/api/v5/custom_cards/adduser")
    @FormUrlEncoded
    fun addPlace(
        @Header("Authorization") header: String,
        @Field("name") name: String,
        @Field("address") address: String,
        @Field("coords") coords: String
    ): Observable<Card>

    /**
     * Nullable placeId, website, phone and coords are left out of the form when null, while name,
     * address and timeNeeded are always sent.
     */
    @POST("v5/custom_cards/add")
    @FormUrlEncoded
    fun addCustomPlace(
        @Header("Authorization") header: String,
        @Field("name") name: String,
        @Field("placeId") id: String?,
        @Field("website") websiteUri: String?,
        @Field("phone") phoneNumber: String?,
        @Field("address") address: String,
        @Field("timeNeeded") timeNeeded: Int,
        @Field("coords") coords: String?
    ): Observable<Card>

    /**
     * Takes no token; the url goes in the form body.
     */
    @FormUrlEncoded
    @POST("/api/v5/deeplinks")
    fun deepLink(
        @Field("url") url: String
    ): Observable<DeepLinkResult>

    /**
     * VERSION fills the version segment, so passing v5 requests /api/v5/market; the reply stays
     * raw JSON.
     */
    @GET("/api/{VERSION}/market")
    fun getMarketSections(
        @Header("Authorization") header: String,
        @Path("VERSION") version: String,
        @Query("city") city: String?): Observable<JsonElement>

    /**
     * The three vanity calls differ only in their last segment: countries, cities or places.
     */
    @GET("v5/users/vanity/{userId}/countries")
    fun getCountryVanity(
            @Header("Authorization") header: String,
            @Path("userId") userId: String
    ): Observable<CountryVanityResult>

    @GET("v5/users/vanity/{userId}/cities")
    fun getCityVanity(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<CityVanityResult>

    @GET("v5/users/vanity/{userId}/places")
    fun getPlacesVanity(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<PlacesVanityResult>

    @GET("/api/v5/wallet")
    fun getWalletDetails(
        @Header("Authorization") header: String
    ): Observable<WalletDetailsResult>

    @GET("/api/v5/gems/transactions")
    fun getTransactions(@Header("Authorization") header: String): Observable<List<Transaction>>

    @GET("/api/v5/purchases/loyalty")
    fun getLoyaltyCards(@Header("Authorization") header: String): Observable<List<LoyaltyCards>>

    /**
     * city is non-null here, so it is always sent.
     */
    @GET("/api/v5/businesses/spotlight")
    fun getSpotlight(@Header("Authorization") header: String, @Query("city") city: String): Observable<List<User>>

    @GET("v5/coupons/byuser/{userId}")
    fun getOffer(@Header("Authorization") header: String, @Path("userId") userId: String): Observable<List<OfferUser>>

    /**
     * The parameter NO_SILLY_WORDS fills the SOMEID segment.
     */
    @GET("/api/v5/collections/seeall/{SOMEID}")
    fun getSeeAllLists(@Header("Authorization") header: String,
                       @Path("SOMEID") NO_SILLY_WORDS: String): Observable<SeeAllList>

    /**
     * The url is percent-encoded into the query, so its own ? and & characters stay inside one
     * parameter.
     */
    @GET("v5/linkmeta")
    fun getRichPreview(
        @Header("Authorization") header: String,
        @Query("url") url: String
    ): Observable<RichPreview>

    /**
     * Sends no token; text and target go as form fields.
     */
    @FormUrlEncoded
    @POST("v5/translate")
    fun translate(
        @Field("text") text: String,
        @Field("target") target: String
    ) : Observable<TranslationResult>

    @GET("/api/v5/collections/{listId}/collaborators")
    fun getCollaboratos(
        @Header("Authorization") header: String,
        @Path("listId") listId: String
    ): Observable<List<User>>


    /**
     * Observable<Any> leaves the decoded body untyped, so callers have no typed result to read.
     */
    @POST("/api/v5/users/{userId}/block")
    fun block(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<Any>

    @POST("/api/v5/users/{userId}/unblock")
    fun unblock(
        @Header("Authorization") header: String,
        @Path("userId") userId: String
    ): Observable<Any>

    // SEE ALL POST
    @GET("/api/v5/posts/seeall/{SOMEID}")
    fun getSeeAllPosts(@Header("Authorization") header: String,
                       @Path("SOMEID") NO_SILLY_WORDS: String): Observable<List<Post>>

    /**
     * Follows by username rather than by id; bookmark is an integer, and the reply is discarded.
     */
    @FormUrlEncoded
    @POST("v5/bookmarks/userbyusername")
    fun followUserByUsername(
            @Header("Authorization") header: String,
            @Field("username") username: String,
            @Field("bookmark") bookmark: Int): Completable

    //POST /api/v5/collections/{list_id}/pin
    @FormUrlEncoded
    @POST("/api/v5/collections/{list_id}/pin")
    fun updateListPinStatus(
        @Header("Authorization") header: String,
        @Path("list_id") listId: String,
        @Field("pinned") isPinned: Int): Observable<SuccessResult>

    //GET /api/v5/posts/other/{listid}/{cardid}
    @GET(" /api/v5/posts/other/{listid}/{cardid}")
    fun getPostsOther(@Header("Authorization") header: String,
                      @Path("listid") listid: String,
                      @Path("cardid") cardid: String): Observable<List<Post>>

    /**
     * POST with no body; the copy is decoded from the reply as a LemiList.
     */
    @POST("/api/v6/collections/{id}/clone")
    fun getClone(@Header("Authorization") header: String,
                 @Path("id") listId: String)
    : Observable<LemiList>

    /**
     * Another handover call, adding coupon beside target in the query.
     */
    @POST("/api/v5/handover")
    fun getClaimEcomCoupon(
            @Header("Authorization") header: String,
            @Query("target") target: String,
            @Query("coupon") coupon: String
    ): Observable<HandoverLinkResult>

    /**
     * Either string may be null and is then left out, so a call can add only or remove only. The
     * parameter is named authorization but fills the same header.
     */
    @FormUrlEncoded
    @POST("/api/v5/collections/{listId}/collaborators/batchchange")
    fun updateCollaborators(
        @Header("Authorization") authorization: String,
        @Path("listId") listId: String,
        @Field("add") collaboratorsToBeAdded: String?,
        @Field("remove") collaboratorsToBeRemoved: String?
    ): Observable<CollaboratorsResult>

}
