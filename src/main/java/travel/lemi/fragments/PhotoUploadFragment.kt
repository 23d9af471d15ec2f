/*
 * Lets a screen pick or shoot a photo and either hand it over as a local file or upload it to the
 * server as a picture. Camera and gallery results arrive in onActivityResult. In chat mode the
 * image skips cropping and ends at onFileReceived. Otherwise it is sent to an activity-scoped crop
 * screen, and the cropped bitmap is picked up again in onViewCreated. Then parseBitmapAndUpload
 * asks the server for a picture placeholder and upload sends the JPEG bytes under that
 * placeholder's id. Several gallery images form a queue that is uploaded one at a time, and
 * mCurrentPhotoPath must point at the current image before fixOrientation reads its EXIF data.
 */
package travel.lemi.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import travel.lemi.GlobalNavigationDirections
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Picture
import travel.lemi.util.FeatureFlagManager
import travel.lemi.util.ImageFilePath
import travel.lemi.util.RequestSizeOptions
import travel.lemi.util.Temple
import travel.lemi.util.decodeSampledBitmapFromUri
import travel.lemi.util.navigateSafely
import travel.lemi.util.resizeBitmap
import travel.lemi.viewmodels.CropViewModel

/**
 * Subclasses supply the crop ratio and the four callbacks, and start picking through
 * dispatchTakePictureIntent or dispatchGalleryIntent.
 */
abstract class PhotoUploadFragment : Fragment() {
    /**
     * Scoped to the activity rather than this fragment, so the bitmap set by cropPhoto and the
     * crop result survive navigation to the crop destination and back.
     */
    private val cropViewModel: CropViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CropViewModel::class.java)
    }

    /**
     * Holds placeholder requests started by parseBitmapAndUpload; subclasses may add their own
     * calls here.
     */
    protected val calls = CompositeDisposable()
    // File uploads run until the fragment is destroyed, even when a subclass clears calls earlier.
    private val uploads = CompositeDisposable()

    /**
     * The value InputStream.read returns at end of stream, used to end the copy loop in
     * createFileFromUri.
     */
    private val EOF = -1

    /**
     * True from the start of upload until its observer reports a result or an error.
     */
    protected var uploading = false
    /**
     * Set by the subclass before picking; makes camera and gallery results skip cropping and end
     * in onFileReceived, and parseBitmapAndUpload sets it back to false after delivering a file.
     */
    protected var fromChat = false

    /// List of images selected by user
    private val listOfImage: ArrayList<Bitmap> = ArrayList()
    /**
     * Kept in step with listOfImage; each uri is used to find the on-disk path whose EXIF data
     * orients the matching bitmap.
     */
    private val listOfUri: ArrayList<Uri> = ArrayList()

    /// Failed to upload images cache list
    private val failedToUploadImages: ArrayList<Bitmap> = ArrayList()

    /**
     * With MULTIPLE the gallery intent allows several selections, which come back in clipData.
     */
    var imagePickingState: PickImage = PickImage.SINGLE

    /**
     * Passed as the width and height arguments of the global crop destination.
     */
    abstract val cropRatio: Size

    /**
     * Receives the JPEG file in chat mode instead of a server upload.
     */
    abstract fun onFileReceived(file: File)
    /**
     * Called with the placeholder picture before its bytes are sent, so the subclass can show it
     * while the upload runs.
     */
    abstract fun onReceiveImageId(picture: Picture)

    /// The desired size of the full image (non-thumbnail)
    private val fullSizeWidth = 2400
    /**
     * Bounds used both when decoding gallery images and when resizing the full image for non-chat
     * uploads; the thumbnail uses 400 by 475 instead.
     */
    private val fullSizeHeight = 1600

    /**
     * Set by cropPhoto and passed on when the crop result is uploaded in onViewCreated; every
     * caller here passes an empty credit.
     */
    private var pendingCredit: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Runs again when the user returns from the crop screen, which is how the cropped bitmap gets
     * uploaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cropped = cropViewModel.cropped.value
        if (cropped != null) {
            Log.i(TAG, "Received crop")
            parseBitmapAndUpload(cropped, pendingCredit)
            // Clearing the view model stops the same crop from being uploaded again the next time
            // the view is created.
            cropViewModel.clear()
        }
    }

    /**
     * Shared by the camera result decode and by fixOrientation; set by createImageFile, getPath or
     * ImageFilePath.getPath for whichever image is being handled.
     */
    private var mCurrentPhotoPath: String? = null

    /**
     * Called when the server returns the picture after its bytes have been sent.
     */
    abstract fun onFullImageUploaded(picture: Picture)

    internal fun dispatchTakePictureIntent() {
        openCamera()
    }

    /**
     * The camera writes its full-size image into the file passed as EXTRA_OUTPUT, so the result is
     * read back from mCurrentPhotoPath, not from the returned intent.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Create the File where the photo should go
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            // Error occurred while creating the File
            showGenericError(ex)
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            val photoURI =
                    FileProvider.getUriForFile(requireContext(), "travel.lemi.fileprovider", photoFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        }
    }

    // Helper functions
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Files here live in the app's own external storage and are deleted with the app.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // createTempFile adds a unique number after the prefix, so two photos taken in the same
        // second still get different files.
        val image = File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
        // Remember the path so the photo can be read back later
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Subclasses may override this to report errors differently; the base version logs the message
     * and shows a generic toast.
     */
    protected open fun showGenericError(e : Throwable) {
        Log.i(TAG, "Error " + e.localizedMessage )
        Toast.makeText(context, getString(R.string.error_add_photo), Toast.LENGTH_LONG).show()
    }

    internal fun dispatchGalleryIntent() {
        Log.i(TAG, "dispatchGalleryIntent")
        // Without the read permission the request is made first, and onRequestPermissionsResult
        // opens the gallery once it is granted.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), GALLERY_REQUEST_CODE)
        } else {
            openGallery()
        }
    }
    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits results to content that can be opened as a
     * stream, which decodeSampledBitmapFromUri and createFileFromUri need.
     */
    private fun openGallery() {
        Log.i(TAG, "openGallery")
        var intent = Intent(Intent.ACTION_GET_CONTENT, null)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"

        if (imagePickingState == PickImage.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        intent = Intent.createChooser(intent, "Select Picture")
        startActivityForResult(intent, SELECT_PICTURE)
    }

    /**
     * A denial, or a result for any other request code, does nothing, so the gallery simply stays
     * closed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        Log.i(TAG, "onRequestPermissionsResult")

        when (requestCode) {
            GALLERY_REQUEST_CODE -> {
                if (!permissions.isEmpty()) {
                    if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            openGallery()
                        }
                    }
                }
            }
        }
    }

    /**
     * Results are told apart by request code; a cancelled result matches neither branch and is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult " + requestCode )

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
            // Returns null if the file is missing or not a decodable image, and then nothing
            // further happens.
            val tmpBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath)

            if (tmpBitmap != null) {
                Log.i(TAG, "Received photo from camera")

                // In chat the photo is only rotated by its EXIF orientation and uploaded as is;
                // elsewhere it goes to the crop screen unrotated.
                if (fromChat) {
                    val rotatedBitmap = fixOrientation(tmpBitmap)
                    rotatedBitmap?.let {
                        parseBitmapAndUpload(it, "")
                    }
                } else {
                    cropPhoto(tmpBitmap,"")
                }
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
            if (data == null) {
                return
            }

            // clipData is checked before data, so when a picker returns a single image through
            // clipData it is handled here with a count of one.
            if (data.clipData != null) {
                // Multiple upload
                val mClipData = data.clipData
                mClipData?.let {
                    val cntFiles = it.itemCount
                    Log.i(TAG, "Multiple Images fetched from intent data of count $cntFiles")
                    // With several files, each decoded bitmap and its uri are appended to two
                    // parallel queues that must stay index-aligned. Index 0 is always the image
                    // being handled now: the first one decoded starts uploading, and later ones
                    // are uploaded one at a time by onImageUploaded.
                    for (fileIndex in 0 until cntFiles) {
                        val item = it.getItemAt(fileIndex)
                        val uri : Uri = item.uri
                        // A uri that fails to decode is skipped before either list grows, which
                        // keeps the two lists index-aligned.
                        val bitmap = decodeSampledBitmapFromUri(requireContext(), uri, fullSizeWidth, fullSizeHeight)

                        bitmap?.let { itBitmap ->
                            Log.i(TAG, "Received photo from gallery")
                            listOfImage.add(itBitmap)
                            listOfUri.add(uri)
                            // A single clip item is cropped just like the single-data path below,
                            // instead of being uploaded straight away.
                            if (cntFiles == 1) {
                                if (FeatureFlagManager.isFlagEnabled(context, "FLAG_ANDROID_ROTATION_TEST")) {
                                    mCurrentPhotoPath = ImageFilePath.getPath(requireContext(), uri)
                                } else {
                                    mCurrentPhotoPath = getPath(uri)
                                }

                                val rotatedBitmap = fixOrientation(itBitmap)
                                rotatedBitmap?.let { itRotatedBitmap ->
                                    cropPhoto(itRotatedBitmap, "")
                                }
                            } else if (listOfImage.size == 1) {
                                // Only the first image decoded in a multi-pick starts an upload.
                                // Its result callback arrives on the main thread after this loop
                                // ends, so by then the whole queue is filled. For example, with
                                // three picks, image 0 uploads now and images 1 and 2 wait for
                                // onImageUploaded.
                                if (FeatureFlagManager.isFlagEnabled(context, "FLAG_ANDROID_ROTATION_TEST")) {
                                    mCurrentPhotoPath = ImageFilePath.getPath(requireContext(), uri)
                                } else {
                                    mCurrentPhotoPath = getPath(uri)
                                }

                                val rotatedBitmap = fixOrientation(itBitmap)
                                rotatedBitmap?.let { itRotatedBitmap ->
                                    parseBitmapAndUpload(itRotatedBitmap, "")
                                }
                            } else {}
                        }
                    }
                }
            } else if (data.data != null) {
                // Single upload
                Log.i(TAG, "Single Image fetched from intent data")

                val uri : Uri = data.data ?: return
                // In chat the raw bytes are copied to a file first, so the original encoding is
                // kept; decoding is only a fallback when the copy fails.
                if (fromChat) {
                    context?.let { ctx ->
                        // Check if we got the file
                        val file = createFileFromUri(ctx, uri)
                        if (file != null) {
                            onFileReceived(file)
                        } else {
                            val bitmap = decodeSampledBitmapFromUri(requireContext(), uri, fullSizeWidth, fullSizeHeight)
                            bitmap?.let {
                                parseBitmapAndUpload(it, "")
                            }
                        }
                    }
                } else {
                    val bitmap = decodeSampledBitmapFromUri(requireContext(), uri, fullSizeWidth, fullSizeHeight)
                    bitmap?.let {
                        Log.i(TAG, "Received photo from gallery")
                        if (FeatureFlagManager.isFlagEnabled(context, "FLAG_ANDROID_ROTATION_TEST")) {
                            mCurrentPhotoPath = ImageFilePath.getPath(requireContext(), uri)
                        } else {
                            mCurrentPhotoPath = getPath(uri)
                        }

                        // mCurrentPhotoPath was set just above, so fixOrientation reads the EXIF
                        // data of this gallery image.
                        val rotatedBitmap = fixOrientation(it)
                        rotatedBitmap?.let {
                            cropPhoto(it, "")
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies the uri's bytes into a new file from createImageFile, which also replaces
     * mCurrentPhotoPath with that file's path. If the stream is null the file stays empty, and any
     * exception makes the method return null.
     */
    @Throws(IOException::class)
    open fun createFileFromUri(context: Context, uri: Uri): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val file = createImageFile()
            // The copy is removed when the JVM exits normally.
            file.deleteOnExit()
            val output = FileOutputStream(file)
            inputStream?.let {
                var read: Int
                val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                // Reads up to DEFAULT_BUFFER_SIZE bytes per pass and writes exactly the count
                // read, so a short final read is not padded.
                while (EOF != it.read(bytes).also { read = it }) {
                    output.write(bytes, 0, read)
                }
                inputStream.close()
            }
            output.close()
            file
        } catch (e: Exception) {
            null
        }
    }

    /// Retrive the path from uri
    open fun getPath(uri: Uri): String {
        // Reads the MediaStore DATA column, which holds a file path only for uris the media
        // provider can resolve.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var path: String? = null
        context?.contentResolver?.query(uri, projection, null, null, null)?.apply {
            if (moveToFirst()) {
                val columnIndex: Int = getColumnIndexOrThrow(projection[0])
                path = getString(columnIndex)
            }
            close()
        }

        // When the query finds no row, "Not found" is returned; ExifInterface then fails to open
        // it, and fixOrientation falls back to the unrotated bitmap.
        return path ?: "Not found"
    }

    /**
     * The credit is kept in pendingCredit because the crop result comes back later through
     * onViewCreated rather than to this call.
     */
    protected fun cropPhoto(bitmap: Bitmap, credit: String) {
        Log.i(TAG, "About to crop photo")
        pendingCredit = credit
        cropViewModel.selectOriginal(bitmap)
        navigateSafely(findNavController(), GlobalNavigationDirections.globalCrop(cropRatio.width, cropRatio.height))
    }

    /**
     * Returns silently when there is no auth token or resizing yields null. In chat the bitmap is
     * used untouched for both sizes; otherwise it is fitted into 2400 by 1600 for upload and 400
     * by 475 for the thumbnail.
     */
    private fun parseBitmapAndUpload(bitmap: Bitmap, credit: String) {
        Log.i(TAG, "parseBitmapAndUpload")
        val token = Auth.getToken(context) ?: return

        // Make two bitmaps; a thumbnail and a real one
        val fullSizeBitmap: Bitmap = if (fromChat) { bitmap } else { resizeBitmap(bitmap, fullSizeWidth, fullSizeHeight, RequestSizeOptions.RESIZE_FIT) } ?: return
        val thumbnailBitmap = if (fromChat) { bitmap } else { resizeBitmap(bitmap, 400, 475, RequestSizeOptions.RESIZE_FIT) } ?: return

        // Save the full size image into a file and upload it
        val file = File.createTempFile(
            "resized",
            "jpg",
            requireContext().cacheDir
        )
        try {
            val fos: OutputStream = FileOutputStream(file)
            // JPEG at quality 90; the file in the cache directory is what upload sends.
            fullSizeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.flush()
            fos.close()
        } catch (e: Throwable) {
            e.printStackTrace()
            Toast.makeText(context, "Could not save image", Toast.LENGTH_SHORT).show()
            return
        }

        // In chat the file goes straight to the subclass
        if (fromChat) {
            onFileReceived(file)
            fromChat = false
        } else {
            Log.i(TAG, "addPicturePlaceholder")

            // The placeholder request comes first because its returned picture id is the target
            // for sendPictureData in upload.
            val obs = ApiManager.addPicturePlaceholder(token, credit)
            calls.add(obs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { picture ->
                        Log.i(TAG, "Placeholder done")

                        // Cache the local thumbnail
                        Temple.setThumbnail(thumbnailBitmap, picture)

                        // Pass back to subclass
                        Log.i(TAG, "Calling subclass onReceiveCroppedImage")
                        // This runs before upload, so the subclass receives the picture id while
                        // the bytes are still being sent.
                        onReceiveImageId(picture)

                        // Perform the actual upload
                        Log.i(TAG, "Starting upload")
                        upload(file, picture)
                    },
                    { error ->
                        showGenericError(error)
                    })
            )
        }
    }

    override fun onDestroy() {
        // Disposes pending placeholder requests and uploads so their callbacks do not run on a
        // destroyed fragment.
        calls.clear()
        uploads.clear()
        super.onDestroy()
    }

    // Start the actual upload
    private fun upload(file: File, picture: Picture) {
        // Create a request body type of image
        Log.i(TAG, "Uploading " + file.absolutePath + " for " + picture._id)
        // The flag is set before the token check, so it is already true if that check returns
        // early.
        uploading = true

        val token = Auth.getToken(context) ?: return

        // The whole file becomes the body of a single multipart part named "picture".
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        // Copy the image to this form
        val picturePart = MultipartBody.Part.createFormData( "picture", file.name, requestBody)

        val obs = ApiManager.sendPictureData(token,
                picture._id,
                picturePart
        )

        // Added to uploads, not calls, so a subclass clearing calls cannot cancel a running
        // upload.
        uploads.add(obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Picture>() {
                    override fun onNext(picture: Picture) {
                        Log.i(TAG, "Received a picture")
                        uploading = false

                        // Following upload request upload another one if is available
                        onImageUploaded()
                        // The next queued image starts uploading before the subclass hears about
                        // this one.
                        onFullImageUploaded(picture)
                    }
                    override fun onError(e: Throwable) {
                        uploading = false

                        // A failure still moves the queue on, so one bad image does not stop the
                        // rest of a multi-pick.
                        onImageUploadFailed()
                        Log.e(TAG, e.localizedMessage ?: "Unknown error")

                        showGenericError(e)
                    }
                    override fun onComplete() {
                        Log.i(TAG, "Finished uploading image")
                    }
                }))
    }

    /**
     * Removes the head of both parallel lists, then uploads the new head after pointing
     * mCurrentPhotoPath at its uri for orientation. When the lists are already empty, as after a
     * single cropped upload, nothing happens.
     */
    private fun onImageUploaded() {
        if (listOfImage.isNotEmpty()) {
            listOfImage.removeAt(0)
        }
        if (listOfUri.isNotEmpty()) {
            listOfUri.removeAt(0)
        }

        if (listOfImage.isNotEmpty()) {
            if (FeatureFlagManager.isFlagEnabled(context, "FLAG_ANDROID_ROTATION_TEST")) {
                mCurrentPhotoPath = ImageFilePath.getPath(requireContext(), listOfUri[0])
            } else {
                mCurrentPhotoPath = getPath(listOfUri[0])
            }

            val rotatedBitmap = fixOrientation(listOfImage[0])
            rotatedBitmap?.let {
                parseBitmapAndUpload(it, "")
            }
        }
    }

    /**
     * Records the current head as failed before moving on; the failed bitmaps are kept in
     * failedToUploadImages.
     */
    private fun onImageUploadFailed() {
        if (listOfImage.isNotEmpty()) {
            failedToUploadImages.add(listOfImage[0])
        }

        onImageUploaded()
    }

    companion object {
        private const val TAG = "PhotoUploadFragment"
        private const val CAMERA_REQUEST_CODE = 8888
        private const val GALLERY_REQUEST_CODE = 9999
        private const val REQUEST_TAKE_PHOTO = 2
        private const val SELECT_PICTURE = 4005
    }

    /// Rotate the image if needed
    private fun fixOrientation(bitmapImage: Bitmap): Bitmap? {
        // A missing path gives orientation 0, and any exception returns the input bitmap, so this
        // returns null only if rotateImage returns null.
        return try {
            val exif = mCurrentPhotoPath?.let { ExifInterface(it) }
            val orientation: Int = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) ?: 0
            var rotatedBitmapImage = bitmapImage

            // Only pure rotations are handled; mirrored EXIF orientations and 0 leave the bitmap
            // as it is.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    rotatedBitmapImage = rotateImage(rotatedBitmapImage, 90F)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    rotatedBitmapImage = rotateImage(rotatedBitmapImage, 180F)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    rotatedBitmapImage = rotateImage(rotatedBitmapImage, 270F)
                }
            }
            return rotatedBitmapImage
        } catch (e: Exception) {
            bitmapImage
        }
    }

    /**
     * Returns a new bitmap turned clockwise by the given angle with filtering; for 90 or 270
     * degrees a 4000 by 3000 source becomes 3000 by 4000.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
                source, 0, 0, source.width, source.height,
                matrix, true
        )
    }
}
