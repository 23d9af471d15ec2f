/*
 * Shows either a back-camera barcode scanner or the signed-in user's own profile QR code, and
 * routes scanned URLs to in-app screens. onCreate reads the starting mode and onCreateView
 * inflates the layout and builds a DeepLinkUtil with this fragment as its listener. onViewCreated
 * then renders the profile QR and, once camera permission is held, builds the camera source. Each
 * detection goes through detectorListener to DeepLinkUtil.callDeepLink, which calls back one of
 * the onLinkType* methods, and those navigate. viewOfLayout must be set before any other method
 * runs, and the text button toggles the shared isSeeMyQRMode flag.
 */
package travel.lemi.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.color.Color
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.hasURL
import travel.lemi.util.isLemiURL
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser

class QrCodeFragment : Fragment(), DeepLinkListener {

    companion object {
        private val TAG: String = "QRCodeFragment"
    }

    /**
     * Built in createCameraSource and released after the first detection that contains a URL.
     */
    private var barcodeDetector: BarcodeDetector? = null
    /**
     * Released and cleared both in onDestroy and before createCameraSource builds a new one.
     */
    private var mCameraSource: CameraSource? = null
    /**
     * Set to true only when requestCameraPermission shows the snackbar. onDestroy checks it before
     * touching the lateinit snackbar, which is otherwise never initialized.
     */
    private var snackbarDismiss: Boolean = false
    private lateinit var baseDeepLinkFragment: DeepLinkUtil
    private lateinit var snackbar: Snackbar
    /**
     * Request code passed to requestPermissions, so onRequestPermissionsResult can recognise its
     * own answer.
     */
    private val resultCode = 11
    /**
     * True shows the user's QR card and false shows the camera scanner. It is seeded from the
     * navigation args and flipped by the text button.
     */
    private var isSeeMyQRMode = false
    private lateinit var viewOfLayout: View


    override fun onLinkTypeUnknown(type: LinkType, url: String) {
        if (url.contains("https")) {
            val action = QrCodeFragmentDirections.qrCodeToWeb(url)
            findNavController().navigate(action)
        } else {
            openBrowser(activity, url)
        }
    }

    override fun onLinkTypeUsername(username: String) {
        // Auth.isMe gives three outcomes. Two of them open the own-profile screen, differing only
        // in the isUniversalPersonal flag, and the third opens another user's page.
        when (Auth.isMe(requireContext(), username)) {
            Identity.IS_ME -> {
                navigateSafely(
                    findNavController(),
                    QrCodeFragmentDirections.qrCodeToProfile(isUniversalPersonal = false)
                )
            }
            Identity.IS_ME_PERSONAL -> {
                navigateSafely(
                    findNavController(),
                    QrCodeFragmentDirections.qrCodeToProfile(isUniversalPersonal = true)
                )
            }
            Identity.NOT_ME -> {
                navigateSafely(findNavController(), QrCodeFragmentDirections.qrCodeToUser(username))
            }
        }
    }

    override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
        // Only the post is forwarded; type and lemiList are not used.
        val action = QrCodeFragmentDirections.qrCodeToPost(post, null)
        navigateSafely(findNavController(), action)
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
        // The card is passed as the second argument, with the post slot set to null.
        val action = QrCodeFragmentDirections.qrCodeToPost(null, card, null, false)
        navigateSafely(findNavController(), action)
    }

    override fun onLinkTypeList(
        type: LinkType,
        listForComment: LemiList,
        comments: Boolean,
        listId: String?
    ) {
        // A non-null listId wins over comments. If listId is null and comments is false, nothing
        // happens.
        when {
            listId != null -> {
                val action = QrCodeFragmentDirections.qrCodeToList(listId, null, false, null, null)
                navigateSafely(findNavController(), action)
            }
            comments -> {
                val action = QrCodeFragmentDirections.qrCodeToComments(
                    listForComment.title,
                    listForComment._id,
                    null
                )
                navigateSafely(findNavController(), action)
            }
        }
    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {
    }


    /**
     * Also called when the camera source fails to build or start, so those failures show the same
     * toast.
     */
    override fun onNullException() {
        Toast
            .makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty Bundle so fromBundle never receives null.
        val arg = arguments ?: Bundle()
        isSeeMyQRMode = QrCodeFragmentArgs.fromBundle(arg).isSeeMyQRMode
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_qr_code, container, false)
        // Passing this as the listener is what routes resolved links back to the onLinkType*
        // callbacks.
        baseDeepLinkFragment = DeepLinkUtil(requireContext(), this)
        return viewOfLayout
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The profile QR is rendered whether or not camera permission is held.
        makeUserProfileQR()
        // permission request for camera
        val rc = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // The layout is only applied here when permission is already granted. Otherwise it is
            // applied after a grant in onRequestPermissionsResult.
            layoutChanges(isSeeMyQRMode)
            createCameraSource()
        } else {
            requestCameraPermission()
        }
        viewListener()
    }

    private fun viewListener() {
        viewOfLayout.findViewById<android.widget.ImageView>(R.id.iv_close).setOnClickListener {
            findNavController().navigateUp()
        }

        viewOfLayout.findViewById<android.widget.TextView>(R.id.txt_qr_code).setOnClickListener {
            // Hiding the SurfaceView destroys its surface, which fires surfaceDestroyed and stops
            // the camera. Showing it again fires surfaceCreated and restarts it.
            isSeeMyQRMode = !isSeeMyQRMode

            layoutChanges(isSeeMyQRMode)
        }
    }


    private fun layoutChanges(isSeeMyQR: Boolean) {
        // For true, the camera view and overlay are hidden, the QR card is shown, the label reads
        // scan_qr_code and the container gets the QR background. For false, all of this is
        // reversed and the container turns black.
        viewOfLayout.findViewById<android.view.SurfaceView>(R.id.camera_view_barcode).visibility =
            if (isSeeMyQR) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<android.widget.ImageView>(R.id.camera_view_layer).visibility =
            if (isSeeMyQR) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<androidx.cardview.widget.CardView>(R.id.cardQR).visibility =
            if (isSeeMyQR) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<android.widget.TextView>(R.id.txt_qr_code).text =
            getString(
                if (isSeeMyQR) R.string.scan_qr_code else R.string.see_my_qr_code
            )
        if (isSeeMyQR) {
            viewOfLayout.findViewById<android.widget.RelativeLayout>(R.id.layout_barcodeReader_container)
                .background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_my_qr_backgrond)
        } else {
            viewOfLayout.findViewById<android.widget.RelativeLayout>(R.id.layout_barcodeReader_container)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.quantum_black_100
                    )
                )
        }
    }

    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // When no rationale is needed, the request goes out at once. Otherwise an indefinite
        // snackbar explains the request, and both its action and a tap on the container re-issue
        // it.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.CAMERA
            )
        ) {
            requestPermissions( permissions, resultCode)
            return
        }

        val listener = View.OnClickListener {
            requestPermissions( permissions, resultCode)
        }

        viewOfLayout.findViewById<android.widget.RelativeLayout>(R.id.layout_barcodeReader_container)
            .setOnClickListener(listener)
        snackbar = Snackbar.make(
            viewOfLayout.findViewById(R.id.layout_barcodeReader_container),
            getString(R.string.camera_permission),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(R.string.ok, listener)
        snackbar.show()
        snackbarDismiss = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mCameraSource?.release()
        mCameraSource = null
        if (snackbarDismiss) {
            snackbar.dismiss()
            snackbarDismiss = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are only logged.
        if (requestCode != resultCode) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // Only the first entry is checked because only CAMERA was requested.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            // We have permission, so create the camerasource
            layoutChanges(isSeeMyQRMode)
            createCameraSource()
            return
        }

        // A denial is only logged, and the screen stays without a running camera.
        Log.e(TAG, "Permission not granted: results len = " + grantResults.size +
                " Result code = " + if (grantResults.isNotEmpty()) grantResults[0] else "(empty)"
        )

    }

    private val detectorListener = object : Detector.Processor<Barcode> {
        override fun release() {}

        override fun receiveDetections(detections: Detector.Detections<Barcode>) {
            val barcodes = detections.detectedItems
            // When several barcodes are in one frame, only the first is used.
            if (barcodes.size() != 0) {
                val resultUrl = barcodes.valueAt(0).displayValue
                // Values without a URL are ignored, and scanning continues.
                if (resultUrl.hasURL()) {
                    // Releasing the detector stops further frames, so one scan leads to at most
                    // one deep-link call.
                    barcodeDetector?.release()
                    val isLemi = resultUrl.isLemiURL()
                    // Lemi URLs are passed with the extra true flag, while all others use
                    // callDeepLink's default.
                    if (isLemi) {
                        baseDeepLinkFragment.callDeepLink(resultUrl, true)
                    } else {
                        baseDeepLinkFragment.callDeepLink(resultUrl)
                    }
                }
            }
        }
    }

    private fun createCameraSource() {
        // Releasing any earlier source keeps a repeated call, such as after a permission grant,
        // from holding two cameras.
        mCameraSource?.release()
        mCameraSource = null
        try {
            barcodeDetector = BarcodeDetector.Builder(context).setBarcodeFormats(
                Barcode.QR_CODE + Barcode.CODE_39 + Barcode.CODE_128
            ).build()

            val surfaceview = viewOfLayout.findViewById<SurfaceView>(R.id.camera_view_barcode)
            // The camera follows the surface's lifecycle. It starts when the surface appears and
            // stops when it goes away.
            surfaceview.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {

                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    mCameraSource?.stop()
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    try {
                        // By the time the surface exists, mCameraSource has been assigned later in
                        // this same method, so start normally has a source.
                        mCameraSource?.start(surfaceview.holder)
                    } catch (e: IOException) {
                        // A failed camera start is logged and reported to the user
                        Log.e(TAG, "Unable to start camera source", e)
                        onNullException()
                    }
                }
            })

            // The processor must be attached before the detector gets frames from the camera
            // source.
            barcodeDetector?.setProcessor(detectorListener)

            // These are whole-screen metrics from the system Resources, not the view's own size.
            val height = Resources.getSystem().displayMetrics.heightPixels
            val width = Resources.getSystem().displayMetrics.widthPixels
            mCameraSource = CameraSource.Builder(requireContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(height, width)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build()

        } catch (exception: Exception) {
            // Setup failures are logged and reported to the user
            Log.e(TAG, "Unable to create camera source", exception)
            onNullException()
        }
    }

    private fun makeUserProfileQR() {
        val options = RenderOption()
        val myUser = Auth.user(requireContext())
        val myUrl = "https://app-host.example/${myUser?.username}"
        val displayMetrics = DisplayMetrics()
        // The screen width in pixels drives the QR size. If there is no activity, the metrics stay
        // zero.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        options.content = myUrl
        // On a 1080 px wide screen the size is 900 and the border is 1080 / 10.5 = 102.857,
        // truncated to 102.
        options.size = (width / 1.2).toInt()

        options.borderWidth = (width / 10.5).toInt()
        options.patternScale = 1.0f
        options.roundedPatterns = false
        options.clearBorder = true
        // Opaque white, white and black
        options.color = Color(
            false,
            -1,
            -1,
            -16777216
        )
        // The bitmap is set through runOnUiThread. If the fragment is detached and activity is
        // null, the result is dropped.
        AwesomeQrRenderer.renderAsync(options, {
            if (it.bitmap != null) {
                activity?.runOnUiThread {
                    viewOfLayout.findViewById<android.widget.ImageView>(R.id.iv_qr)
                        .setImageBitmap(it.bitmap)
                }
            }
        }, {
            // Render errors are only printed, and the ImageView keeps its previous content.
            it.printStackTrace()
        })
    }

}
