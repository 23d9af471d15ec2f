/*
 * Walks the post-creation screens of MainActivity against the test backend and checks the saved
 * results through the api. The path runs from the create button through place search and online
 * places, then post details, photos and the post type, and ends at choosing a list. Each test
 * calls start, which signs in a Manila resident, gives them one list called "Weekend" and launches
 * the activity. The list pickers therefore show two rows, and the tests tap position 1. Screens
 * are opened by navigating with the arguments they need, and RecyclerViews are measured and laid
 * out before their view holders are used. Native graphics mode lets the Bitmaps and JPEG files the
 * photo steps create be encoded for real; camera and gallery results are delivered with
 * receiveResult.
 */
package travel.lemi.create

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.fragments.AddOnlinePlaceFragment
import travel.lemi.fragments.CreateListFragment
import travel.lemi.fragments.CreateListSheetFragment
import travel.lemi.fragments.CreatePostDetailsFragment
import travel.lemi.fragments.CreatePostDetailsFragmentArgs
import travel.lemi.fragments.CropFragment
import travel.lemi.fragments.FeedFragment
import travel.lemi.fragments.ListFragment
import travel.lemi.fragments.PhotosActionSheetFragment
import travel.lemi.fragments.PlaceAlreadyOverlayFragment
import travel.lemi.fragments.PostTypeSheetFragment
import travel.lemi.fragments.SelectPlaceFragment
import java.io.File
import java.time.Duration

/** Create button, pick a place, online place, write a post and publish it, choose the list and save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreatePostJobsTest : JobTest() {

    /**
     * Defaults to 300 ms of main-looper time, which runs work the app posted with a delay.
     */
    private fun tick(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A signed-in account living in Manila, with one list of its own. */
    private fun start(): Pair<Account, MainActivity> {
        // signedInManilan makes a resident and signs it in.
        val acc = signedInManilan("poster")
        // The list exists before the activity launches, so the list screens load it.
        api.createList(acc.token, "Weekend", false, false).blockingFirst()
        return acc to launchMain().get()
    }

    private fun openSelectPlace(activity: MainActivity): SelectPlaceFragment {
        // SelectPlaceFragment reads the genre from its "postGenre" argument. Other tests use
        // "wishlist" as well.
        nav(activity).navigate(R.id.selectPlaceFragment, Bundle().apply { putString("postGenre", "recommendation") })
        settle()
        return current(activity) as SelectPlaceFragment
    }

    private fun search(fragment: SelectPlaceFragment, q: String) {
        fragment.requireView().findViewById<SearchView>(R.id.sv_place).setQuery(q, false)
        // tick lets the query's posted work run, then settle waits for its results.
        tick()
        settle()
    }

    private fun rows(root: View, id: Int): RecyclerView {
        val rv = root.findViewById<RecyclerView>(id)
        // Exactly 1080 by 1920 px. findViewHolderForAdapterPosition returns null for any row that
        // is not laid out within that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    private fun jpeg(color: Int, w: Int = 640, h: Int = 480): File {
        // Created in the app's cache directory, so it can be handed over as a file Uri.
        val file = File.createTempFile("pick", ".jpg", context.cacheDir)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // One solid colour per call, JPEG at quality 90, so each pick in a test is a different
        // image.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun sheet(activity: MainActivity, details: CreatePostDetailsFragment): PhotosActionSheetFragment {
        // While an upload runs the add button refuses; it answers once the upload is done.
        waitFor {
            // The click sits inside the waitFor block, so it is made again on every check. Only an
            // added sheet that is not being removed counts, so a sheet that is still closing is
            // ignored.
            details.requireView().findViewById<View>(R.id.img_add).performClick()
            settle(200)
            activity.supportFragmentManager.fragments.any { it is PhotosActionSheetFragment && it.isAdded && !it.isRemoving }
        }
        // last() takes the newest sheet if older ones are still in the fragment list.
        return activity.supportFragmentManager.fragments.filterIsInstance<PhotosActionSheetFragment>().last()
    }

    @Test
    fun createButtonOpensThePlacePicker() {
        val (_, activity) = start()
        // The create button first shows the rlpopup menu. Choosing wishlist hides it and opens the
        // place picker with that genre.
        activity.findViewById<View>(R.id.fabCreate).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rlpopup).visibility)
        activity.findViewById<View>(R.id.ll_addWishlist).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.selectPlaceFragment }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rlpopup).visibility)
        assertEquals("wishlist", current(activity).requireArguments().getString("postGenre"))
    }

    @Test
    fun searchFindsTwoPlacesOrNone() {
        val (_, activity) = start()
        val fragment = openSelectPlace(activity)
        // The picker starts on the user's home city, Manila.
        assertEquals("Manila", fragment.requireView().findViewById<TextView>(R.id.city).text.toString())

        search(fragment, "park")
        // "park" is expected to return exactly two nearby places.
        waitFor { rows(fragment.requireView(), R.id.rv_nearby).adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.rl_place_nearby).visibility)

        search(fragment, "zzzz")
        // When nothing is found the nearby section hides and tv_query repeats the query.
        waitFor { fragment.requireView().findViewById<View>(R.id.rl_place_nearby).visibility == View.GONE }
        assertEquals(0, rows(fragment.requireView(), R.id.rv_nearby).adapter!!.itemCount)
        assertTrue(fragment.requireView().findViewById<TextView>(R.id.tv_query).text.contains("zzzz"))
    }

    @Test
    fun addAnOnlinePlaceByItsAddress() {
        val (acc, activity) = start()
        val select = openSelectPlace(activity)
        search(select, "brewlab.example")
        select.requireView().findViewById<View>(R.id.ll_onlineStore).performClick()
        settle()
        val online = current(activity) as AddOnlinePlaceFragment
        assertEquals("https://brewlab.example", online.requireView().findViewById<TextView>(R.id.searchText).text.toString())
        online.requireView().findViewById<Button>(R.id.addthisPlace).performClick()
        waitFor { current(activity) is CreatePostDetailsFragment }
        val details = current(activity) as CreatePostDetailsFragment
        // The new card takes the bare query as its name, while the server keeps the full address
        // as its website.
        assertEquals("brewlab.example", details.card!!.name)
        assertEquals("https://brewlab.example", api.getCard(acc.token, details.card!!._id).blockingFirst().website)
    }

    @Test
    fun saveAPlaceToAListAsADraft() {
        val (acc, activity) = start()
        // "place-rizal-park" is a card id the test backend already holds.
        val card = api.getCard(acc.token, "place-rizal-park").blockingFirst()
        // Opens the list step directly with a write-up, the card and the wishlist genre as
        // arguments.
        nav(activity).navigate(R.id.createListFragment, Bundle().apply {
            putString("writeup", "Quiet mornings"); putParcelable("card", card); putString("postGenre", "wishlist")
        })
        settle()
        val lists = current(activity) as CreateListFragment
        // One list gives two rows; position 1 is Weekend, as the saved result below shows.
        waitFor { rows(lists.requireView(), R.id.rv_list).adapter!!.itemCount == 2 }
        // Nothing can be saved until a list is chosen.
        val save = lists.requireView().findViewById<Button>(R.id.saveDraftButton)
        assertFalse(save.isEnabled)
        // Selecting Weekend is what enables the save button.
        rows(lists.requireView(), R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        save.performClick()
        waitFor { current(activity) is ListFragment }

        // single fails unless exactly one of the user's lists is titled Weekend.
        val list = api.getMe(acc.token, "0").blockingFirst().collections!!.single { it.title == "Weekend" }
        val saved = api.getCollection(acc.token, list._id).blockingFirst()
        assertEquals(listOf(card._id), saved.cards!!.map { it._id })
        // Write-ups are keyed by card id.
        assertEquals("Quiet mornings", saved.writeupsById!![card._id])
    }

    @Test
    fun editingAPostMovesItToTheListPickedInTheSheet() {
        val (acc, activity) = start()
        val card = api.getCard(acc.token, "place-rizal-park").blockingFirst()
        // from is the user's only list, Weekend, and it already holds the card. to is a second,
        // empty list called Later.
        val from = api.getMe(acc.token, "0").blockingFirst().collections!!.single()
        api.changeListCards(acc.token, from._id, card._id).blockingFirst()
        val to = api.createList(acc.token, "Later", false, false).blockingFirst()
        // isEditPost opens the details screen for the existing post in from.
        nav(activity).navigate(R.id.createPostDetailsFragment, CreatePostDetailsFragmentArgs(card = card,
            list = api.getCollection(acc.token, from._id).blockingFirst(), isEditPost = true).toBundle())
        settle()
        val details = current(activity) as CreatePostDetailsFragment
        details.requireView().findViewById<View>(R.id.rl_list).performClick()
        settle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<CreateListSheetFragment>().single()
        // Two lists give three rows. The test does not rely on the order of rows 1 and 2, so it
        // finds Later by its name.
        waitFor { rows(sheet.requireView(), R.id.rv_list).adapter!!.itemCount == 3 }
        val rv = rows(sheet.requireView(), R.id.rv_list)
        (1..2).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }.single { it.findViewById<TextView>(R.id.tv_name).text == "Later" }.performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The dialog raised by choosing another list is answered with its negative button, and 400
        // ms of looper time follow. The assertions below show the move then goes ahead on update.
        tick(400)
        details.requireView().findViewById<View>(R.id.btn_update).performClick()
        waitFor { current(activity) !is CreatePostDetailsFragment }
        // The card ends up only in Later, and orEmpty treats a null card list in Weekend as empty.
        assertEquals(listOf(card._id), api.getCollection(acc.token, to._id).blockingFirst().cards!!.map { it._id })
        assertEquals(emptyList<String>(), api.getCollection(acc.token, from._id).blockingFirst().cards.orEmpty().map { it._id })
    }

    @Test
    fun changingThePostTypeCarriesTheGenreToTheListStep() {
        val (acc, activity) = start()
        val card = api.getCard(acc.token, "place-rizal-park").blockingFirst()
        // The post starts as a recommendation, and the type sheet then switches it to wishlist.
        nav(activity).navigate(R.id.createPostDetailsFragment, CreatePostDetailsFragmentArgs(card = card, postGenre = "recommendation").toBundle())
        settle()
        val details = current(activity) as CreatePostDetailsFragment
        details.requireView().findViewById<View>(R.id.rl_Posttype).performClick()
        settle()
        activity.supportFragmentManager.fragments.filterIsInstance<PostTypeSheetFragment>().single()
            .requireView().findViewById<View>(R.id.ll_addWishlist).performClick()
        tick()
        settle()
        assertEquals(activity.getString(R.string.wishlist), details.requireView().findViewById<TextView>(R.id.tv_postName).text.toString())
        details.requireView().findViewById<View>(R.id.btn_next).performClick()
        settle()
        // Next carries the changed genre into CreateListFragment's arguments.
        assertEquals("wishlist", (current(activity) as CreateListFragment).requireArguments().getString("postGenre"))
    }

    @Test
    fun writeAPostWithPhotosAndPublishIt() {
        val (acc, activity) = start()
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val select = openSelectPlace(activity)
        search(select, "rizal")
        // "rizal" is expected to return one place, and tapping it opens that card's details.
        waitFor { rows(select.requireView(), R.id.rv_nearby).adapter!!.itemCount == 1 }
        rows(select.requireView(), R.id.rv_nearby).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        var details = current(activity) as CreatePostDetailsFragment
        // Waits until the card's name is shown before editing.
        waitFor { details.requireView().findViewById<TextView>(R.id.tv_name).text == "Rizal Park" }
        details.requireView().findViewById<EditText>(R.id.writeup).setText("Sunset walks")

        // Camera: the camera app writes its photo to the file it was handed; it goes through the crop screen.
        sheet(activity, details).requireView().findViewById<View>(R.id.btn1).performClick()
        // btn1 starts the camera for a result. peek leaves the intent in the queue so it can be
        // answered below.
        val cameraIntent = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.action)
        // The newest file in the app's external Pictures directory is taken as the camera's
        // target. It is overwritten with an 800 by 600 red JPEG before the result is delivered.
        val shot = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.maxByOrNull { it.lastModified() }!!
        jpeg(Color.RED, 800, 600).copyTo(shot, overwrite = true)
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, Intent())
        settle()
        val crop = current(activity) as CropFragment
        // Saving on the crop screen goes through onOptionsItemSelected with a fake menu item.
        crop.onOptionsItemSelected(RoboMenuItem(R.id.save))
        waitFor { current(activity) is CreatePostDetailsFragment }
        details = current(activity) as CreatePostDetailsFragment
        // Photos are kept on the card under its own id; after the camera step there is one.
        waitFor { details.card!!.userPhotosById?.get(details.card!!._id)?.size == 1 }

        // Gallery: two photos picked at once are uploaded as they are.
        sheet(activity, details).requireView().findViewById<View>(R.id.btn2).performClick()
        val galleryIntent = shadowOf(activity).peekNextStartedActivityForResult().intent
        // The gallery is opened through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, galleryIntent.action)
        // Two items in one ClipData make a multi-select result, green first and then blue.
        val clip = ClipData.newRawUri("a", Uri.fromFile(jpeg(Color.GREEN))).apply { addItem(ClipData.Item(Uri.fromFile(jpeg(Color.BLUE)))) }
        shadowOf(activity).receiveResult(galleryIntent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Up to 20 s for both uploads, taking the count from 1 to 3.
        waitFor(20_000) { details.card!!.userPhotosById?.get(details.card!!._id)?.size == 3 }
        // A pick whose first file can't be read still uploads the others.
        sheet(activity, details).requireView().findViewById<View>(R.id.btn2).performClick()
        // A text file cannot be decoded as an image. Only the yellow picture that follows should
        // be added, taking the count from 3 to 4.
        val unreadable = File(context.cacheDir, "notes.txt").apply { writeText("not a picture") }
        val mixed = ClipData.newRawUri("b", Uri.fromFile(unreadable)).apply { addItem(ClipData.Item(Uri.fromFile(jpeg(Color.YELLOW)))) }
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().apply { clipData = mixed })
        waitFor(20_000) { details.card!!.userPhotosById?.get(details.card!!._id)?.size == 4 }

        // Next: choose the list and post it.
        waitFor {
            // Next is clicked on every check until the list step opens.
            details.requireView().findViewById<View>(R.id.btn_next).performClick()
            settle(200)
            current(activity) is CreateListFragment
        }
        val lists = current(activity) as CreateListFragment
        waitFor { rows(lists.requireView(), R.id.rv_list).adapter!!.itemCount == 2 }
        rows(lists.requireView(), R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        rows(lists.requireView(), R.id.rv_list)
        settle()
        val postButton = lists.requireView().findViewById<Button>(R.id.postButton)
        // A list is selected, so Post is enabled.
        assertTrue(postButton.isEnabled)
        postButton.performClick()
        // Publishing ends on the feed.
        waitFor { current(activity) is FeedFragment }

        val me = api.getMe(acc.token, "0").blockingFirst()
        val list = me.collections!!.single { it.title == "Weekend" }
        val saved = api.getCollection(acc.token, list._id).blockingFirst()
        val cardId = details.card!!._id
        assertEquals("Sunset walks", saved.writeupsById!![cardId])
        // All four photos reach the list's copy of the post.
        assertEquals(4, saved.userPhotosById!![cardId]!!.size)

        // Posting the same place to the same list again is refused with the overlay.
        nav(activity).navigate(R.id.createListFragment, Bundle().apply {
            putString("writeup", "Again"); putParcelable("card", details.card); putString("postGenre", "recommendation")
        })
        // The same card is posted again to the same row, Weekend.
        settle()
        val again = current(activity) as CreateListFragment
        waitFor { rows(again.requireView(), R.id.rv_list).adapter!!.itemCount == 2 }
        rows(again.requireView(), R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        rows(again.requireView(), R.id.rv_list)
        again.requireView().findViewById<Button>(R.id.postButton).performClick()
        settle()
        // The refusal appears in the list screen's child fragment manager. singleOrNull returns
        // null for zero or several overlays, so the assertion requires exactly one.
        assertNotNull(again.childFragmentManager.fragments.filterIsInstance<PlaceAlreadyOverlayFragment>().singleOrNull())
    }
}
