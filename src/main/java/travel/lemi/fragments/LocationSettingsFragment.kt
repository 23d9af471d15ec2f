package travel.lemi.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.City
import travel.lemi.models.User
import travel.lemi.util.navigateSafely
import travel.lemi.util.ADDCITY
import travel.lemi.util.toPx

class LocationSettingsFragment : Fragment() {

    companion object {
        // Request code for the location permissions
        private const val PERMISSION_REQUEST_CODE = 69
    }

    // The picked home city
    var pickedCity: City? = null

    // Reference to the view of this layout
    private lateinit var viewOfLayout: View

    // List with all pending network requests
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Set the view to this layout
        viewOfLayout = inflater.inflate(R.layout.fragment_location_settings, container, false)

        // Removing the hometown clears the model map and stored location, then swaps the chip back
        // for the picker button.
        viewOfLayout.findViewById<Chip>(R.id.chip_hometown).setOnCloseIconClickListener {
            val mainActivity = activity as MainActivity
            mainActivity.modelMap.clear()

            // Clear the stored location
            mainActivity.mLocation = null

            viewOfLayout.findViewById<Chip>(R.id.chip_hometown).visibility = View.INVISIBLE
            viewOfLayout.findViewById<Chip>(R.id.btn_hometown).visibility = View.VISIBLE

            pickedCity = null
        }

        viewOfLayout.findViewById<Chip>(R.id.chip_hometown).setOnClickListener {
            // The search destination gets a different argument for the hometown than for extra
            // cities.
            val direction = LocationSettingsFragmentDirections.locationAccessToCitySearch("city_search_settings")
            navigateSafely(findNavController(),direction)
        }


        viewOfLayout.findViewById<Chip>(R.id.btn_hometown).setOnClickListener {
            val direction = LocationSettingsFragmentDirections.locationAccessToCitySearch("city_search_settings")
            navigateSafely(findNavController(),direction)
        }

        // Use the hometown of the saved user
        // In case there is none, fall back to the selected city of the model map
        pickedCity = Auth.user(context)?.home_city ?: (activity as MainActivity).modelMap.selected.value

        // Check if there is pickedCity
        // If Set the chip hometown to be visible and set the text to be the name
        // If not try to use the current location
        pickedCity?.let {
            viewOfLayout.findViewById<Chip>(R.id.chip_hometown).text = pickedCity?.name
            viewOfLayout.findViewById<Chip>(R.id.chip_hometown).visibility = View.VISIBLE
            viewOfLayout.findViewById<Chip>(R.id.btn_hometown).visibility = View.INVISIBLE
        } ?: manageLocationPermission()

        // Get the list of cities
        val citiesPicked:MutableList<City>? = (activity as MainActivity).modelMap.cityList.value

        // Lop trough all cities and create a chip for each one
        if (citiesPicked != null) {
            for (city in citiesPicked) {
                // Get a chip and add it to the chip group
                val chip = dom(city.name, city.id, R.layout.item_chip_blue,false)

                // Closing a city chip removes the city from the shared model and its chip from the
                // group.
                chip.setOnCloseIconClickListener {
                    // Remove the city from the list
                    val mainActivity = (activity as MainActivity)
                    mainActivity.modelMap.removeItem(city)

                    viewOfLayout.findViewById<ChipGroup>(R.id.chipGroupCities).removeView(chip)
                }
            }
        }

        // Create the add city chip and add the appropriate click listener
        val addCityBtn = dom("Add City", "add_city", R.layout.item_chip_grey,true)
        // This chip is added after the city chips, so it always sits last in the group.
        addCityBtn.visibility = if (citiesPicked != null) {
            // The add chip is hidden once ten or more cities are picked, e.g. 9 cities keep it
            // visible and 10 hide it; the cityList observer applies the same rule on each change.
            if (citiesPicked.size < 10) View.VISIBLE else View.GONE
        } else View.VISIBLE

        addCityBtn.setOnClickListener {
            // This argument opens the search for adding another city rather than the hometown.
            val direction = LocationSettingsFragmentDirections.locationAccessToCitySearch("CITY_MULTIPLE_SEARCH_SETTINGS")
            navigateSafely(findNavController(),direction)
        }

        (activity as MainActivity).modelMap.cityList.observe(viewLifecycleOwner) { cities ->
            addCityBtn.visibility = if (cities.size < 10) View.VISIBLE else View.GONE
        }

        (activity as MainActivity).modelMap.selected.observe(viewLifecycleOwner){ city: City? ->
            if (city != null) displayHomeCity(city)
            else removeHomeCity()
        }

        // This also sets the continue click listener, so it must run once when the view is built.
        resetBtnContinue()

        return viewOfLayout
    }

    /**
     * Function to manage the permission for location access of the phone
     */
    @SuppressLint("MissingPermission")
    private fun manageLocationPermission() {
        try {
            val context: Context? = context

            if (context != null) {
                // Check if there is permission to access coarse location
                if(ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ){
                    // Request permission from the user
                    requestPermissions(arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), PERMISSION_REQUEST_CODE)
                } else {
                    // There is already access to the location
                    enableMyLocation()
                }
            }
        } catch (e: Exception){
            // Any failure while checking or requesting permission is only printed and leaves the
            // screen as it is.
            e.printStackTrace()
        }
    }


    /**
     * Function to enable the location access of the phone
     */
    @SuppressLint("MissingPermission")
    fun enableMyLocation(){
        // Update location only if there is host activity
        activity?.let { hostActivity ->
            hostActivity as MainActivity
            // Check if there is a FusedLocationProvider client to get the user location
            // If not we stop here
            hostActivity.fusedLocationClient?.let {
                // lastLocation may yield null when no recent fix exists; only a non-null location
                // triggers the city lookup.
                it.lastLocation?.addOnSuccessListener { location: Location? ->
                    location?.let {
                        // Set the location
                        hostActivity.mLocation = it

                        // Set the city as the nearest location
                        setNearestCity()
                    }
                }?.addOnFailureListener { exception ->
                    Log.e("LocationAccessFragment", "Place not found: ${exception.localizedMessage}")
                }
            }
        }
    }

    /**
     * Nullify the home city that use to be set
     * But now is not
     */
    private fun removeHomeCity(){
        // The current city is null
        // Set the hometown button as visible to allow the user to select a city
        viewOfLayout.findViewById<Chip>(R.id.chip_hometown).visibility = View.INVISIBLE
        viewOfLayout.findViewById<Chip>(R.id.btn_hometown).visibility = View.VISIBLE

        // Reset the continue button
        resetBtnContinue()

        // Cleared last so continue asks for a hometown again.
        pickedCity = null
    }

    /**
     * Shows the given city as hometown and makes it the one sent on continue.
     */
    private fun displayHomeCity(city: City) {
        viewOfLayout.findViewById<Chip>(R.id.chip_hometown).text = city.name
        viewOfLayout.findViewById<Chip>(R.id.chip_hometown).visibility = View.VISIBLE
        viewOfLayout.findViewById<Chip>(R.id.btn_hometown).visibility = View.INVISIBLE

        // Enable the button
        resetBtnContinue()

        pickedCity = city
    }

    /**
     * Function to set the home city to be nearest city to the location of the phone
     * After the location of the phone is obtained
     */
    private fun setNearestCity() {
        // Stop here if there is no host activity
        val mainActivity: MainActivity = activity as MainActivity? ?: return

        // Check if there is a location provided
        // If not we stop here again
        if (mainActivity.mLocation == null) {
            // Also hide the loading and shown the options of a selected city
            viewOfLayout.findViewById<ProgressBar>(R.id.pb_home_city).visibility = View.GONE
            // Without a location the spinner is hidden and the picker button shown so the user can
            // choose by hand.
            viewOfLayout.findViewById<Chip>(R.id.btn_hometown).visibility = View.VISIBLE

            return
        }

        mainActivity.mLocation?.let { location ->
            calls.add(
                ApiManager.nearestCity(
                    location.latitude, location.longitude
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ cities: List<City> ->
                        // Set the city to be the first one
                        cities.getOrNull(0)?.let {
                            // The first city returned is taken as the nearest; an empty list
                            // leaves the home city as it was.
                            displayHomeCity(it)
                        }
                    }, { _ ->
                        Toast.makeText(
                            context, getString(R.string.something_wrong), Toast.LENGTH_SHORT
                        ).show()
                    })
            )
        }
    }

    //--------------------------MULTIPLE CITIES--------------------------

    private fun dom(displayText: String?, chipTag: Any?, layout: Int, clickable: Boolean): Chip {
        // Inflating a new chip
        val chip = layoutInflater.inflate(layout, null, false) as Chip

        // Set the tag of the chip as the id
        chip.tag = chipTag

        // Set the name of the chip
        chip.text = displayText
        chip.isClickable = clickable

        // The chip is inflated with no parent, so it only gets ChipGroup.LayoutParams once added
        // to the group; the margins below must be set after addView or the cast fails.
        viewOfLayout.findViewById<ChipGroup>(R.id.chipGroupCities).addView(chip) // Add the chip to our group
        (chip.layoutParams as ChipGroup.LayoutParams).topMargin = toPx(16) // apply margin to our view
        (chip.layoutParams as ChipGroup.LayoutParams).leftMargin = toPx(16)
        (chip.layoutParams as ChipGroup.LayoutParams).rightMargin = toPx(16)
        (chip.layoutParams as ChipGroup.LayoutParams).height = toPx(59)

        return chip
    }

    /**
     * Function to set the continue button to be in a processing state
     */
    private fun showProcessing() {
        viewOfLayout.findViewById<Button>(R.id.btn_continue).text = getString(R.string.lbl_processing)
        // Disabling blocks repeat taps from sending a second request while one is pending.
        viewOfLayout.findViewById<Button>(R.id.btn_continue).isEnabled = false
    }

    /**
     * Function to reset the continue button to the default state
     */
    private fun resetBtnContinue() {
        viewOfLayout.findViewById<Button>(R.id.btn_continue).text = getString(R.string.continu)
        viewOfLayout.findViewById<Button>(R.id.btn_continue).isEnabled = true

        // Set the background image
        context?.let {
            viewOfLayout.findViewById<Button>(R.id.btn_continue).background  = ContextCompat.getDrawable(it, R.drawable.pill_primary)
            viewOfLayout.findViewById<Button>(R.id.btn_continue).setTextColor(Color.WHITE)
        }

        // The city list is read at click time, so chips removed or added since the view was built
        // are reflected.
        viewOfLayout.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            // Get the cities list
            val cities: MutableList<City>? = ((activity as MainActivity).modelMap.cityList.value)
            // Ids are joined with commas, e.g. ids "4" and "7" give "4,7"; an empty list gives ""
            // and a null list sends null.
            val citiesIds: String? = cities?.map { it.id }?.joinToString(",")

            // Check if there is a hometown
            if (pickedCity == null)
                // A hometown is required; extra cities are optional.
                Toast.makeText(context, getString(R.string.hometown_required), Toast.LENGTH_LONG).show()
             else setLocation(pickedCity?.id, citiesIds)
        }
    }

    /**
     * Function to send request for update the location of the users
     */
    private fun setLocation(homeCity:String?, additionalCities:String?){
        showProcessing()
        // Check if there is token or stop here if not
        val token = Auth.getToken(context)
        if (token == null) {
            resetBtnContinue()
            return
        }

        calls.add(ApiManager.setLocation(token,homeCity!!,additionalCities)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // With no arguments an empty Bundle is read, so fromBundle still gets a non-null
                // bundle.
                val args = LocationSettingsFragmentArgs.fromBundle(arguments ?: Bundle())

                // Update the global model map
                val localUser: User? = Auth.user(context)

                // The server's answer is copied onto the stored user, then saved through the host
                // activity only while one is attached.
                localUser?.home_city = it.home_city
                localUser?.additional_cities = it.additional_cities

                activity?.let {act ->
                    localUser?.let {u ->
                        Auth.updateUserMain(act, u)
                    }
                }
                (activity as MainActivity).modelMap.select(it.home_city)
                // Each additional city from the response is added to the model map one by one.
                for (city in it.additional_cities) (activity as MainActivity).modelMap.addCity(city)

                if (args.fromProfile) {
                    findNavController().navigateUp()
                    // The flag is set after leaving, for the previous screen to read.
                    ADDCITY = true
                } else {
                    // Going to main pops the auth graph inclusively, then going to home pops main
                    // inclusively, so Back from home cannot return to sign-up or to this screen.
                    val options = NavOptions.Builder().setPopUpTo(R.id.auth, true).build()
                    findNavController().navigateSafely(R.id.main, null, options)
                    val homeOptions = NavOptions.Builder().setPopUpTo(R.id.main, true).build()
                    findNavController().navigateSafely(R.id.homeFragment, null, homeOptions)
                }
            }, {
                Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_LONG).show()
                it.printStackTrace()
                // After a failed request the button is re-enabled so the user can retry.
                resetBtnContinue()
            }))
    }

    /**
     * Clears all pending network requests when the fragment is destroyed.
     */
    override fun onDestroy() {
        // Clearing disposes every pending request so no callback runs on this fragment after it is
        // destroyed; the container stays usable.
        calls.clear()
        super.onDestroy()
    }
}
