/*
 * Int extensions convert between dp and px by multiplying or dividing by display density, and
 * toInt truncates, so 10 dp at density 2.625 gives 26 px. The versions without a Context read
 * Resources.getSystem() metrics.
 */
package travel.lemi.util

import android.content.Context
import android.content.res.Resources

fun Int.toPx(context: Context): Int {
    val density = context.getResources().displayMetrics.density
    return (this * density).toInt()
}

fun Int.toDp(context: Context): Int {
    val density = context.getResources().displayMetrics.density
    return (this / density).toInt()
}

fun Int.toDp(): Int {
    val m = Resources.getSystem().displayMetrics
    return (this / m.density).toInt()
}

fun Int.toPx(): Int {
    val m = Resources.getSystem().displayMetrics
    return (this * m.density).toInt()
}

/**
 * The JvmName keeps this static method from clashing with the toPx(Context) extension, which has
 * the same JVM signature. A null context uses the system metrics.
 */
@JvmName("toPxOf")
fun toPx(value: Int, context: Context? = null): Int = if (context == null) value.toPx() else value.toPx(context)
