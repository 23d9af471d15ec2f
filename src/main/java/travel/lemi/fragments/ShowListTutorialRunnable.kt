/*
 * A Runnable that shows the tutorial dialog in the profile fragment's child fragment manager,
 * printing an IllegalStateException instead of throwing it.
 */
package travel.lemi.fragments

class ShowListTutorialRunnable(private val listTutorialDialog: ListTutorialOverlayFragment,private val profileFragment: ProfileFragment) :Runnable{
    override fun run() {
        try {
            listTutorialDialog.show(profileFragment.childFragmentManager, "fragment_dialog")
        }catch (e:IllegalStateException){
            println(e.message)
        }
    }
}
