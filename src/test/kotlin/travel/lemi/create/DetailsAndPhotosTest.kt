/*
 * Drives the edit-details, category, photo-editing and place-photo screens on top of a signed-in
 * Manila resident. Afterwards it checks the server copy of the card or the card held by the post
 * details screen. Each test prepares its data through the api before launchMain, then navigates
 * with a generated Args bundle straight to the screen under test. laidOut measures and lays out a
 * RecyclerView at 1080 by 1920 so its view holders exist before they are clicked. The reorder test
 * reaches ItemTouchHelper's callback by reflection and calls it as a drag would.
 */
package travel.lemi.create

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.fragments.CreatePostDetailsFragment
import travel.lemi.fragments.CreatePostDetailsFragmentArgs
import travel.lemi.fragments.CropFragment
import travel.lemi.fragments.EditDetailsFragment
import travel.lemi.fragments.EditDetailsFragmentArgs
import travel.lemi.fragments.EditPhotoFragment
import travel.lemi.fragments.LemiPhotosFragment
import travel.lemi.fragments.PhotosActionSheetFragment
import travel.lemi.fragments.SelectCategoriesFragment

/** Edit a place's details and categories; reorder and delete a post's photos, pick one of the place's photos. */
class DetailsAndPhotosTest : JobTest() {

    /**
     * Exact size, so rows outside 1920 px have no view holder and findViewHolderForAdapterPosition
     * returns null for them.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    @Test
    fun editDetailsPhoneAndCategories() {
        val acc = signedInManilan("editor")
        // A newly added place, so the edits below change a card created for this test.
        val card = api.addPlace(acc.token, "Corner Bakery", "12 Hill Road, Hong Kong", "114.15,22.28").blockingFirst()
        val activity = launchMain().get()
        nav(activity).navigate(R.id.editDetailsFragment, EditDetailsFragmentArgs(card).toBundle())
        settle()
        val edit = current(activity) as EditDetailsFragment
        // These fields are set before leaving for the category screen. The saved card shows they
        // survive the round trip.
        edit.requireView().findViewById<TextInputEditText>(R.id.et_name).setText("Corner Bakery & Cafe")
        edit.requireView().findViewById<TextInputEditText>(R.id.website).setText("https://bakery.example")

        edit.requireView().findViewById<View>(R.id.Categories).performClick()
        settle()
        val categories = current(activity) as SelectCategoriesFragment
        val flow = categories.requireView().findViewById<TagFlowLayout>(R.id.flowlayout)
        // Waits for at least two tags, so both clicks land on real tags.
        waitFor { flow.childCount >= 2 }
        // The first two tags are expected to be Restaurant and Cafe, shown joined by ", ".
        flow.getChildAt(0).performClick()
        flow.getChildAt(1).performClick()
        categories.requireView().findViewById<Button>(R.id.btn_addCategories).performClick()
        settle()

        val back = current(activity) as EditDetailsFragment
        assertEquals("Restaurant, Cafe", back.requireView().findViewById<TextInputEditText>(R.id.Categories).text.toString())
        // Save from the menu returns to the post details screen.
        back.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        waitFor { current(activity) is CreatePostDetailsFragment }

        val saved = api.getCard(acc.token, card._id).blockingFirst()
        assertEquals("Corner Bakery & Cafe", saved.name)
        assertEquals("https://bakery.example", saved.website)
        // The two chosen categories are stored as a primary and a secondary category;
        // listOfNotNull counts the ones that are set.
        assertEquals(2, listOfNotNull(saved.category, saved.categorySecondary).size)
    }

    @Test
    fun reorderAndDeleteAPostsPhotos() {
        val acc = signedInManilan("photos")
        val card = api.getCard(acc.token, "place-senso-ji").blockingFirst()
        val list = api.createList(acc.token, "Tokyo", false, false).blockingFirst()
        api.changeListCards(acc.token, list._id, card._id).blockingFirst()
        // Three placeholder pictures; ids[0] to ids[2] give the starting order.
        val ids = listOf("one", "two", "three").map { api.addPicturePlaceholder(acc.token, it).blockingFirst()._id!! }
        // The ids are sent joined with commas, such as "a,b,c".
        api.changeListUserPhotos(acc.token, list._id, card._id, ids.joinToString(",")).blockingFirst()
        val withPhotos = api.getCollection(acc.token, list._id).blockingFirst()

        val activity = launchMain().get()
        // An unpublished post being edited, with the three photos attached.
        nav(activity).navigate(R.id.createPostDetailsFragment,
            CreatePostDetailsFragmentArgs(card = card, list = withPhotos, isEditPost = true, isPublished = false).toBundle())
        settle()
        val details = current(activity) as CreatePostDetailsFragment
        val grid = laidOut(details.requireView().findViewById(R.id.rv_image))
        assertEquals(3, grid.adapter!!.itemCount)
        // Tapping a photo in the grid opens the photo editor.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()

        val edit = current(activity) as EditPhotoFragment
        val rv = laidOut(edit.requireView().findViewById(R.id.rv_photo))
        // Drag the first photo below the third, as ItemTouchHelper would report it.
        val helper = EditPhotoFragment::class.java.getDeclaredField("touchHelper").apply { isAccessible = true }.get(edit) as ItemTouchHelper
        // touchHelper belongs to the fragment and mCallback to ItemTouchHelper; both are read by
        // reflection so onMove and clearView can be called directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Moving position 0 onto position 2 turns [0,1,2] into [1,2,0].
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(2)!!)
        // clearView ends the drag. The next check reads details.card, so the editor changes the
        // same card the post screen holds.
        callback.clearView(rv, rv.findViewHolderForAdapterPosition(0)!!)
        assertEquals(listOf(ids[1], ids[2], ids[0]), details.card!!.userPhotosById!![card._id]!!.map { it._id })

        // Delete the (new) first photo after confirming.
        laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgDelete).performClick()
        settle()
        // The confirmation is a DialogFragment tagged "dialog_alert" in the editor's child
        // fragment manager.
        val alert = (edit.childFragmentManager.findFragmentByTag("dialog_alert") as DialogFragment).dialog as AlertDialog
        // The negative button goes ahead with the delete, as the next check shows: [1,2,0] becomes
        // [2,0].
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(listOf(ids[2], ids[0]), details.card!!.userPhotosById!![card._id]!!.map { it._id })

        // Back on the post, the photo grid shows the new order.
        nav(activity).navigateUp()
        settle()
        val shown = laidOut((current(activity) as CreatePostDetailsFragment).requireView().findViewById(R.id.rv_image))
        // After navigating up, the grid shows the two remaining photos.
        assertEquals(2, shown.adapter!!.itemCount)
    }

    @Test
    fun pickOneOfThePlacesPhotos() {
        val acc = signedInManilan("lemiphotos")
        // A custom place made for this test, whose photos the sheet's third action lists.
        val card = api.addCustomPlace(acc.token, "Man Mo Temple", "place_man_mo_temple", null, null, "124-126 Hollywood Road", 60, "114.15,22.284").blockingFirst()
        val activity = launchMain().get()
        nav(activity).navigate(R.id.createPostDetailsFragment, CreatePostDetailsFragmentArgs(card = card, postGenre = "recommendation").toBundle())
        settle()
        (current(activity) as CreatePostDetailsFragment).requireView().findViewById<View>(R.id.img_add).performClick()
        settle()
        // btn3 opens the place's own photos in LemiPhotosFragment.
        activity.supportFragmentManager.fragments.filterIsInstance<PhotosActionSheetFragment>().single()
            .requireView().findViewById<View>(R.id.btn3).performClick()
        settle()
        val photos = current(activity) as LemiPhotosFragment
        val rv = photos.requireView().findViewById<RecyclerView>(R.id.rv)
        // The place is expected to offer exactly two photos.
        waitFor { rv.adapter!!.itemCount == 2 }
        laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // The chosen photo goes to the crop screen before it is uploaded to the post.
        assertTrue(current(activity) is CropFragment)
    }
}
