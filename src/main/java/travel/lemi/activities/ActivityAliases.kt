package travel.lemi.activities

// The post screen names the app's activities by other names: the library is the main activity,
// and sign-in starts at the splash activity, which routes a signed-out user to the auth graph.
typealias LibraryActivity = MainActivity
typealias FirebaseAuthActivity = SplashActivity
