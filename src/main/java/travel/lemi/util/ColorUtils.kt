/*
 * Works on colours either as "#RRGGBB" strings, where an alpha byte is inserted, or as packed
 * ints, whose lightness is shifted by converting to HSL, clamping and converting back to RGB.
 */
package travel.lemi.util

import android.graphics.Color

/**
 * Opacity maps to round(opacity*255) in hex, padded to two digits: 0.5 gives 128, so "#FF0000"
 * becomes "#80FF0000", and 0.02 gives 5, padded to "05". Every "#" in the string is replaced.
 */
fun colorOpacity(color: String, opacity: Double): String {
    return color.replace(
        "#", "#" + java.lang.Long.toHexString(Math.round(opacity * 255)).let { hex -> if (hex.length == 1) "0$hex" else hex })
}

private fun colorToHSL(color: Int, hsl: FloatArray = FloatArray(3)): FloatArray {
    val r = Color.red(color) / 255f
    val g = Color.green(color) / 255f
    val b = Color.blue(color) / 255f
    val max = r.coerceAtLeast(g.coerceAtLeast(b))
    val min = r.coerceAtMost(g.coerceAtMost(b))

    hsl[2] = (max + min) / 2

    if (max == min) {
        hsl[1] = 0f
        hsl[0] = hsl[1]
    } else {
        val d = max - min
        // Saturation divides by the distance from the nearer extreme; pure red gives max 1, min 0,
        // lightness 0.5, saturation 1 and hue 0.
        hsl[1] = d / (if (hsl[2] > 0.5f) 2 - max - min else max + min)
        when {
            max == r -> hsl[0] = (g - b) / d + (if (g < b) 6 else 0)
            max == g -> hsl[0] = (b - r) / d + 2
            max == b -> hsl[0] = (r - g) / d + 4
        }
        hsl[0] /= 6f
    }
    return hsl
}

@JvmName("colorOpacityOf") fun String.colorOpacity(opacity: Double): String = colorOpacity(this, opacity)

@JvmName("colorWithBrightnessOf") fun Int.colorWithBrightness(value: Float): Int = colorWithBrightness(this, value)

fun colorWithBrightness(color: Int, value: Float): Int {
    val hsl = colorToHSL(color)
    hsl[2] += value
    hsl[2] = 0f.coerceAtLeast(hsl[2].coerceAtMost(1f))
    return hslToColor(hsl)
}

fun darkenColor(color: Int, value: Float): Int {
    val hsl = colorToHSL(color)
    hsl[2] -= value
    hsl[2] = 0f.coerceAtLeast(hsl[2].coerceAtMost(1f))
    return hslToColor(hsl)
}

private fun hue2rgb(p: Float, q: Float, hueT: Float): Float {
    var hue = hueT
    // Hue is moved back into 0..1 by one step in either direction, which covers the ±1/3 offsets
    // that hslToColor passes in.
    if (hue < 0f) hue++
    if (hue > 1f) hue--
    if (hue < 1f / 6f) return p + (q - p) * 6f * hue
    if (hue < 0.5f) return q
    if (hue < 2f / 3f) return p + (q - p) * (2f / 3f - hue) * 6f
    return p
}

private fun hslToColor(hsl: FloatArray): Int {
    val h = hsl[0]
    val s = hsl[1]
    val l = hsl[2]
    var r: Float
    var g: Float
    var b: Float

    if (s == 0f) {
        r = l
        g = r
        b = l
    } else {
        val q = if (l < 0.5f) l * (1 + s) else l + s - l * s
        val p = 2 * l - q
        r = hue2rgb(p, q, h + 1f / 3f)
        g = hue2rgb(p, q, h)
        b = hue2rgb(p, q, h - 1f / 3f)
    }

    return Color.rgb((r * 255).toInt(), (g * 255).toInt(), (b * 255).toInt())
}
