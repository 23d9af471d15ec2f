/*
 * Runs the welcome tutorial screen: a swipeable slideshow with dot indicators and a recolored
 * register button, plus ways to register, log in, or sign in with Google. Page changes go from the
 * pager listener into addBottomDots and layoutChanges, which both index the same colorsActive
 * array by page position. Google sign-in either sends an account already at hand straight to
 * sendTokenToServer, or starts the sign-in activity, whose result returns through onActivityResult
 * and handleSignInResult. sendTokenToServer logs in on an IO thread, stores the returned token and
 * user, then navigates. Pending calls are held in calls and cleared when the view is destroyed.
 */
package travel.lemi.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.GlobalNavigationDirections
import travel.lemi.R
import travel.lemi.adapters.WelcomeAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.GoogleAccountViewModel

class WelcomeFragment : Fragment() {

    /**
     * Holds every backend subscription so onDestroyView can dispose them together, stopping
     * callbacks that would touch a view that is gone.
     */
    private val calls = CompositeDisposable()

    private lateinit var viewOfLayout: View
    private lateinit var pager: ViewPager

    /**
     * One color per tutorial page; its size also sets how many dots are drawn, so any pager
     * position must be a valid index into it.
     */
    private var colorsActive: IntArray? = null

    /**
     * Scoped to this fragment; keeps the account from the last sign-in result so a later tap can
     * reuse it without relaunching the sign-in activity.
     */
    private val googleAccountModel by lazy {
        ViewModelProvider(this).get(GoogleAccountViewModel::class.java)
    }
    /**
     * Stays null until onViewCreated builds it; sign-out and the sign-in intent are skipped while
     * it is null.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    companion object {
        /**
         * Request code matched in onActivityResult to pick out the Google sign-in result from
         * other activity results.
         */
        const val RC_SIGN_IN = 100
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_welcome2, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Assign the rootView to the lateinit property
        viewOfLayout = view

        // Configure Google Sign-In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

        // Must be loaded before addBottomDots runs below, since an unset array draws no dots at
        // all.
        colorsActive = resources.getIntArray(R.array.array_dot_active)
        pager = view.findViewById(R.id.slideshow)

        // Fragment-aware adapter
        val adapter = WelcomeAdapter(childFragmentManager)
        pager.adapter = adapter

        // Keep more pages alive
        pager.offscreenPageLimit = 6

        // Draws the first page's dots at once, because the page change listener only fires on
        // later page selections.
        activity?.let { addBottomDots(0, it) }

        // Ensure the Google login button is shown only on devices not dedicated to testing
        setupGoogleLoginButton()

        viewOfLayout.findViewById<TextView>(R.id.disclaimerLink1).setOnClickListener {
            findNavController().navigateSafely(GlobalNavigationDirections.globalTerms())
        }
        viewOfLayout.findViewById<TextView>(R.id.disclaimerLink2).setOnClickListener {
            findNavController().navigateSafely(GlobalNavigationDirections.globalPrivacy())
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            // Dots and button tint are refreshed together so both show the color of the selected
            // page.
            override fun onPageSelected(position: Int) {
                activity?.let {
                    addBottomDots(position, it)
                }
                layoutChanges(position)
            }
            override fun onPageScrollStateChanged(p0: Int) {}
        })

        FindsAnalytics.logEvent("start_tutorial")

        view.findViewById<Button>(R.id.registerButton).setOnClickListener {
            // The page is logged 1-based, so a tap while the first slide (currentItem 0) is
            // showing logs page "1".
            FindsAnalytics.logEvent(
                "exit_tutorial", mapOf(
                    "button" to "register",
                    "page" to (pager.currentItem + 1).toString(),
                )
            )
            goRegister()
        }

        view.findViewById<Button>(R.id.loginButton).setOnClickListener {
            FindsAnalytics.logEvent(
                "exit_tutorial", mapOf(
                    "button" to "login",
                    "page" to (pager.currentItem + 1).toString(),
                )
            )
            goLogin()
        }
    }

    /**
     * A null account means there is nothing to send, so no spinner is shown and no request is
     * made.
     */
    private fun sendTokenToServer(account: GoogleSignInAccount?) {
        account ?: return

        // A missing email or ID token is passed on as an empty string rather than stopping the
        // request.
        val email = account.email ?: ""
        val idToken = account.idToken ?: ""

        // The spinner is hidden again on both the success and the error path, so it never stays up
        // after the call ends.
        this.viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
            View.VISIBLE
        calls.add(
            ApiManager.loginSocial("google", email, idToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    this.viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                        View.GONE
                    // The token and user are saved before navigating, so the next screen starts
                    // with the session in place.
                    Auth.setTokenUser(
                        requireContext(), response.token, response.user
                    )
                    FindsAnalytics.logEvent(
                        "exit_tutorial", mapOf(
                            "button" to "google",
                            "page" to (pager.currentItem + 1).toString(),
                        )
                    )
                    // A user with a home city goes straight home; one without is first sent to
                    // location access.
                    if (response.user.home_city != null) {
                        goHome()
                    } else {
                        goLocationAccess()
                    }
                }, {
                    this.viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                        View.GONE
                    // Falls back to a generic message when the error carries none.
                    showError(it.message ?: "Unable to login with Google")
                })
        )
    }

    /**
     * The message goes both to standard output and to a short toast.
     */
    private fun showError(message: String) {
        println(message)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    private fun setupGoogleLoginButton() {
        val googleButton = this.viewOfLayout.findViewById<Button>(R.id.sign_in_button)
        // Hidden when isTestDevice reports true, shown otherwise.
        googleButton.visibility = if (isTestDevice()) View.GONE else View.VISIBLE

        // Each tap first signs out and clears the cached account, then tries, in order, the last
        // signed-in account, the account kept in the view model, and finally launching the sign-in
        // activity.
        this.viewOfLayout.findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            clearAccountAndCredentials()
            val account = GoogleSignIn.getLastSignedInAccount(requireActivity())
            if (account != null) {
                loginGoogle(account)
            } else if (googleAccountModel.googleAccount != null) {
                sendTokenToServer(googleAccountModel.googleAccount)
            } else {
                mGoogleSignInClient?.signInIntent?.let {
                    startActivityForResult(it, RC_SIGN_IN)
                }
            }
        }
    }

    /**
     * Any failure reading the setting counts as not a test device, including a null result, which
     * throws when assigned to the non-null String and is caught here.
     */
    private fun isTestDevice(): Boolean {
        return try {
            val testLabSetting: String = Settings.System.getString(
                requireActivity().contentResolver, "firebase.test.lab"
            )
            "prod" == "prod" && "true" == testLabSetting
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Clearing the view model only happens when a client exists, because it sits inside the same
     * let block as the sign-out.
     */
    private fun clearAccountAndCredentials() {
        mGoogleSignInClient?.let {
            it.signOut()
            googleAccountModel.clear()
        }
    }

    private fun loginGoogle(account: GoogleSignInAccount) {
        sendTokenToServer(account)
    }

    private fun goLogin() {
        findNavController().navigateSafely(WelcomeFragmentDirections.welcomeToLogin())
    }

    private fun goLocationAccess() {
        findNavController().navigateSafely(WelcomeFragmentDirections.welcomeToLocationAccess())
    }

    private fun goRegister() {
        findNavController().navigateSafely(WelcomeFragmentDirections.welcomeToRegister())
    }

    /**
     * Two steps: first go to the main graph while popping the auth graph, then to the home screen
     * while popping main, so back does not return to the welcome or login screens.
     */
    private fun goHome() {
        findNavController().navigateSafely(
            R.id.main, null, NavOptions.Builder().setPopUpTo(R.id.auth, true).build()
        )
        findNavController().navigateSafely(
            R.id.homeFragment, null, NavOptions.Builder().setPopUpTo(R.id.main, true).build()
        )
    }

    /**
     * Rebuilds the indicator from scratch on each call; for three colors and page 1 it adds three
     * dots in the neutral color, then paints the second dot with colorsActive[1].
     */
    private fun addBottomDots(currentPage: Int, context: Context) {
        val dotsLayout = this.requireView().findViewById<LinearLayout>(R.id.tabDots)
        dotsLayout.removeAllViews()

        val dots = ArrayList<TextView>()
        // A dot is created for each color, so the dot count follows the color array, not the
        // adapter's page count.
        colorsActive?.let { colorsActive ->
            for (i in colorsActive.indices) {
                val textView = TextView(activity)
                textView.text = getString(R.string.oval)
                textView.textSize = 35f
                textView.setTextColor(ContextCompat.getColor(context, R.color.space400))
                dots.add(textView)
                this.requireView().findViewById<LinearLayout>(R.id.tabDots).addView(dots[i])
            }
        }

        // Skipped when no dots were made, so a missing color array never reaches the indexed
        // lookup.
        if (dots.isNotEmpty()) {
            colorsActive?.let {
                dots[currentPage].setTextColor(it[currentPage])
            }
        }
    }

    /**
     * Tints the register button with the page's color; if colorsActive is null the tint is set to
     * null.
     */
    private fun layoutChanges(position: Int) {
        val registerButton = this.requireView().findViewById<Button>(R.id.registerButton)
        registerButton.backgroundTintList =
            colorsActive?.let { ColorStateList.valueOf(it[position]) }
    }

    /**
     * Disposes pending calls before the view goes away so their callbacks cannot reach
     * viewOfLayout afterwards.
     */
    override fun onDestroyView() {
        calls.clear()
        super.onDestroyView()
    }

    /**
     * Only entering uses the fade-in; leaving keeps the default transition.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * Anything but a successful sign-in result is ignored, so a cancelled sign-in leaves the
     * screen as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; that path shows the error and clears any
     * partial sign-in state.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // Cached before logging in so a later tap can resend this account without launching
            // sign-in again.
            googleAccountModel.googleAccount = account
            account?.let {
                loginGoogle(it)
            }
        } catch (e: ApiException) {
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
            clearAccountAndCredentials()
        }
    }
}
