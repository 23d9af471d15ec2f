/*
 * Loads pictures into ImageViews through one shared Picasso instance, whose downloads go through
 * an OkHttp client that adds a User-Agent header to each request. Most loaders ask a resize
 * service for an image of a given width and height, passing the URL-encoded source, then add a
 * placeholder, rounded corners or a circle crop, and fit-and-crop options. Pictures whose url is
 * "placeholder" are not fetched: loadPicture, loadSelectPicture and loadImageCache show a bitmap
 * registered earlier with setThumbnail under the picture's _id. So setThumbnail must run before
 * those loaders, or the view gets only a placeholder. The view tag R.id.temple_url_tag records
 * which thumbnail a view shows, so loadPicture can skip repeat work.
 */
package travel.lemi.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Callback
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import jp.wasabeef.picasso.transformations.CropCircleTransformation
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import okhttp3.OkHttpClient

import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.Picture

class Temple {
    companion object {
        private const val TAG = "Temple"
        /**
         * Every request Picasso makes through this client gets a User-Agent naming the app and the
         * device's SDK level, added by the interceptor before the request proceeds.
         */
        private val client:OkHttpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                        val agent = "travel.lemi/3.16.0 Android; SDK ${Build.VERSION.SDK_INT}"
                        chain.proceed(chain.request().newBuilder()
                            .addHeader("User-Agent", agent)
                            .build()
                        )
                    }
                .build()

        object SharedPicasso {
            var instance:Picasso? = null
            // The instance is built on the first call and reused after that, so a context passed
            // to a later call plays no part once instance is set.
            fun get(context: Context):Picasso {
                if (instance == null) {
                    val builder = Picasso.Builder(context)
                            .downloader(OkHttp3Downloader(client))
                    if (RAMManager.isLowMemoryDevice(context)) {
                        // The memory cache is sized from the app's heap, as Picasso computes it.
                        // Other devices keep Picasso's default size.
                        builder.memoryCache(LruCache(context))
                    }
                    instance = builder.build()
                }
                return instance!!
            }
        }

        /**
         * Checks run in order: a null view returns, a null picture shows the placeholder, then the
         * tag check and cancel run, local thumbnails are served, and only then is a request size
         * picked and a Picasso load started. Passing isFromTag as true bypasses the tag check, the
         * cancel and the tag reset.
         */
        fun loadPicture(context: Context, imageView: ImageView?, picture: Picture?, width:Int, height:Int, cornerRadius:Int = 0, placeholder:Drawable? = null, centerCrop:Boolean = true, backgroundColor:Int = 0, cropToShape:Boolean = false, isFromTag:Boolean? = false) {
            Log.i(TAG,picture?.url ?: "undefined")
            if (imageView == null) {
                return
            }
            if (picture == null) {
                imageView.setImageDrawable(placeholder)
                return;
            }
            if (isFromTag == null || isFromTag == false) {
                // The tag holds the id of the local thumbnail the view shows, so every placeholder,
                // whose url is always "placeholder", is told apart.
                val oldId = imageView.getTag(R.id.temple_url_tag) as? String
                // Example: a view showing thumbnail "a1" keeps the tag "a1", so a second call for
                // placeholder picture "a1" returns here, while placeholder picture "b2" goes on to
                // cancel and redraw.
                if (picture.url == "placeholder" && oldId == picture._id) {
                    Log.d(TAG, "Skipping rendering of image as it is already loaded")
                    return;
                }
                // Any pending request on the view is cancelled and the tag cleared before the new
                // load, so a late result for the old picture cannot overwrite the new one and the
                // tag never names a thumbnail that is no longer shown.
                SharedPicasso.get(context).cancelRequest(imageView)
                imageView.setTag(R.id.temple_url_tag, null)
            }
            Log.d(TAG, "Loading image ${picture._id} in $imageView");
            if (picture.url == "placeholder") {
                val bitmap = thumbnails[picture._id]
                if (bitmap != null) {
                    imageView?.setImageBitmap(bitmap)
                    imageView?.setTag(R.id.temple_url_tag, picture._id)
                } else {
                    // No tag is set here, so a later call for the same picture is not skipped and
                    // can pick up a thumbnail registered in the meantime.
                    imageView?.setImageDrawable(placeholder)
                }
                return;
            }

            var designedWidth = width;
            var designedHeight = height;

            // With cropToShape, the caller's size gives way to a fixed size per shape: square
            // 1080x1080, portrait 864x1080 (4:5) and landscape 1080x810 (4:3). Any other shape, or
            // null, keeps width and height.
            if (cropToShape) {
                when (picture.shape) {
                    "square" -> {
                        designedWidth = 1080
                        designedHeight = 1080
                    }
                    "portrait" -> {
                        designedWidth = 864
                        designedHeight = 1080
                    }
                    "landscape" -> {
                        designedWidth = 1080
                        designedHeight = 810
                    }
                }
            }

            // The background colour is applied only after a successful load, and 0 means leave the
            // background unchanged; load errors are ignored.
            val rqCallback:Callback = object:Callback {
                override fun onSuccess() {
                   if (backgroundColor != 0) {
                       imageView.setBackgroundColor(backgroundColor)
                   }
                }
                override fun onError(e:Exception) {}
            }

            // The source is form-encoded as UTF-8 so that its own "?" and "&" stay inside the url
            // parameter. For example, width 300, height 200 and a source containing "a b&c" give
            // width=300&height=200&url=a+b%26c.
            val urlRequest:String = "https://images.example/api/v3/resize?width=${designedWidth}&height=${designedHeight}&url=${URLEncoder.encode(picture.url, "utf-8")}"
            var preRequest = SharedPicasso.get(context).load(urlRequest)
            if (placeholder != null) {
                preRequest = preRequest.placeholder(placeholder)
            }
            if(cornerRadius > 0) {
                preRequest = preRequest.transform(RoundedCornersTransformation(cornerRadius, cornerRadius))
            }
            // fit() waits until the view is laid out and resizes the image to the view's bounds,
            // and centerCrop fills those bounds by cropping. Without them, the image keeps the
            // size the service returns and the view scales it.
            val requestCreator = if (centerCrop) {
                    preRequest.fit().centerCrop()
            } else {
                    preRequest
            }
            requestCreator.into(imageView, rqCallback)
        }

        @Throws(UnsupportedEncodingException::class)
        fun loadSelectPicture(context: Context, imageView: ImageView?, picture: Picture?, width:Int, height:Int, cornerRadius:Int = 0, placeholder:Drawable? = null, centerCrop:Boolean = true, backgroundColor:Int = 0, cropToShape:Boolean = false) {
            Log.i(TAG,picture?.url ?: "undefined")
            if (imageView == null) {
                return
            }
            if (picture == null) {
                imageView.setImageDrawable(placeholder)
                return;
            }
            SharedPicasso.get(context).cancelRequest(imageView)
            Log.d(TAG, "Loading image ${picture._id} in $imageView");
            if (picture.url == "placeholder") {
                val bitmap = thumbnails[picture._id]
                if (bitmap != null) {
                    imageView?.setImageBitmap(bitmap)
                    imageView?.setTag(R.id.temple_url_tag, picture.url)
                } else {
                    imageView?.setImageDrawable(placeholder)
                }
                return;
            }

            var designedWidth = width;
            var designedHeight = height;

            if (cropToShape) {
                when (picture.shape) {
                    "square" -> {
                        designedWidth = 1080
                        designedHeight = 1080
                    }
                    "portrait" -> {
                        designedWidth = 864
                        designedHeight = 1080
                    }
                    "landscape" -> {
                        designedWidth = 1080
                        designedHeight = 810
                    }
                }
            }

            val rqCallback:Callback = object:Callback {
                override fun onSuccess() {
                    if (backgroundColor != 0) {
                        imageView.setBackgroundColor(backgroundColor)
                    }
                }
                override fun onError(e:Exception) {}
            }

            var preRequest: RequestCreator
            val urlRequest:String = "https://images.example/api/v3/resize?width=${designedWidth}&height=${designedHeight}&url=${URLEncoder.encode(picture.url, "utf-8")}"
            Log.e("url--","${urlRequest}")
            preRequest = SharedPicasso.get(context).load(urlRequest)

            if (placeholder != null) {
                preRequest = preRequest.placeholder(placeholder)
            }
            if (cornerRadius > 0) {
                preRequest = preRequest.transform(RoundedCornersTransformation(cornerRadius, cornerRadius))
            }
            val requestCreator = if (centerCrop) {
                preRequest.fit().centerCrop()
            } else {
                        preRequest
            }

            requestCreator.into(imageView, rqCallback)
        }

        /**
         * The URL is loaded as given, without the resize service, then fitted and center-cropped
         * to the view.
         */
        fun loadURL(context: Context, url:String, imageView: ImageView) {
            val requestCreator = SharedPicasso.get(context).load(url)
            requestCreator.fit().centerCrop().into(imageView)
        }

        /**
         * An empty URL shows the bundled placeholder instead of starting a request; a loaded image
         * is not fitted to the view.
         */
        fun loadMediaURL(context: Context, url:String, imageView: ImageView) {
            if (url.isEmpty()) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
                return
            }
            SharedPicasso.get(context).load(url).into(imageView);
        }

        /**
         * A null picture shows the generic avatar, while a placeholder picture returns and leaves
         * the view's current image as it is. Otherwise a size x size image is requested (100x100
         * by default) and cropped to the view. It is then cut into a circle, because Picasso runs
         * its own resize and crop before custom transformations.
         */
        fun loadAvatar(imageView: ImageView?, picture: Picture?, context: Context, size:Int = 100) {
            if (imageView == null) {
                return
            }
            if (picture == null) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.generic_avatar))
                return;
            }
            if (picture.url == "placeholder") {
                return;
            }

            val urlRequest:String = "https://images.example/api/v3/resize?width=${size}&height=${size}&url=${URLEncoder.encode(picture.url, "utf-8")}"
            SharedPicasso.get(context).load(urlRequest).fit().transform(CropCircleTransformation()).centerCrop().into(imageView);
        }

        /**
         * Unlike loadAvatar, the string is loaded directly without the resize service, and a value
         * of "placeholder" gets no special case.
         */
        fun loadAvatarURL(imageView: ImageView?, picture: String?, context: Context, size:Int = 100) {
            if (imageView == null) {
                return
            }
            if (picture == null) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.generic_avatar))
                return;
            }

            SharedPicasso.get(context).load(picture).fit().transform(CropCircleTransformation()).centerCrop().into(imageView);
        }

        /**
         * A placeholder picture with no registered thumbnail leaves the view as it is. Fetched
         * images get no placeholder drawable and are neither fitted nor cropped.
         */
        fun loadImageCache(imageView: ImageView?, picture: Picture?, context: Context, width:Int = 100, height:Int = 100) {
            if (imageView == null) {
                return
            }
            if (picture == null) {
                imageView.setImageDrawable(context.getDrawable(R.drawable.placeholder))
                return;
            }
            if (picture.url == "placeholder") {
                val bitmap = thumbnails[picture._id]
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                }
                return;
            }

            val urlRequest:String = "https://images.example/api/v3/resize?width=${width}&height=${height}&url=${URLEncoder.encode(picture.url, "utf-8")}"
            SharedPicasso.get(context).load(urlRequest).into(imageView);
        }

        /**
         * A list without a picture shows a bundled cover drawable found by name: placeholderColor
         * is appended to "cover" above SDK 23 and to "lowrescover" otherwise, so a value of 2 on
         * SDK 24 gives "cover2". Otherwise a 1080x1280 image is requested with no fit.
         */
        fun loadListImage(imageView: ImageView?, lemiList: LemiList, context: Context) {
            if (imageView == null) {
                return
            }
            if (lemiList.picture == null) {
                val coverName = if (Build.VERSION.SDK_INT > 23) "cover" else "lowrescover"
                imageView.setImageDrawable(ContextCompat.getDrawable(context, context.resources.getIdentifier("$coverName${lemiList.placeholderColor}", "drawable", context.packageName)))
                return;
            }
            val picture = lemiList.picture

            if (picture?.url == "placeholder") {
                return;
            }


            val urlRequest:String = "https://images.example/api/v3/resize?width=${1080}&height=${1280}&url=${URLEncoder.encode(picture?.url, "utf-8")}"
            SharedPicasso.get(context).load(urlRequest).into(imageView);
        }

        /**
         * Delegates to loadPicture at 1080x1280 with the list's cover drawable as placeholder,
         * shown while loading and when the picture is null; centerCrop keeps its default of true.
         */
        fun loadList(imageView: ImageView?, item: LemiList, context: Context, cornerRadius:Int = 0) {
            if (imageView == null) {
                return
            }
            val coverName = if (Build.VERSION.SDK_INT > 23) "cover" else "lowrescover"
            loadPicture(context, imageView, item.picture, 1080, 1280, cornerRadius, ContextCompat.getDrawable(context, context.resources.getIdentifier("$coverName${item.placeholderColor}", "drawable", context.packageName)))
        }

        /**
         * Works like loadList at 32x40 with no corners, and always uses the low-resolution cover
         * as the placeholder.
         */
        fun loadTinyList(imageView: ImageView?, item: LemiList, context: Context) {
            if (imageView == null) {
                return
            }
            loadPicture(context, imageView, item.picture, 32, 40, 0, ContextCompat.getDrawable(context, context.resources.getIdentifier("lowrescover${item.placeholderColor}", "drawable", context.packageName)))
        }

        /**
         * Holds thumbnails keyed by picture _id, read by the loaders when a picture's url is
         * "placeholder". Entries stay until clearThumbnail removes them, and setting the same id
         * again replaces its bitmap.
         */
        private val thumbnails = HashMap<String, Bitmap>()

        fun setThumbnail(bitmapThumb: Bitmap, picture:Picture) {
            thumbnails[picture._id] = bitmapThumb
        }

        fun clearThumbnail(picture:Picture) {
            thumbnails.remove(picture._id)
        }
    }
}
