package travel.lemi.util

import android.content.Context

/** Screen width in pixels. */
fun screenSize(context: Context): Int = context.resources.displayMetrics.widthPixels

/** Screen height in pixels. */
fun screenSizeHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
