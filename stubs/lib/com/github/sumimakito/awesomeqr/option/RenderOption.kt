// Stand-in for com.github.sumimakito.awesomeqr (AwesomeQRCode renderer), which is not served here: the options
// the app sets before AwesomeQrRenderer.renderAsync.
package com.github.sumimakito.awesomeqr.option

import com.github.sumimakito.awesomeqr.option.color.Color

class RenderOption {
    var content: String = ""
    /** Width and height of the whole picture, border included. */
    var size: Int = 800
    var borderWidth: Int = 20
    /** Kept only: the stand-in draws square modules at full scale. */
    var patternScale: Float = 1.0f
    /** Kept only: the stand-in draws square modules. */
    var roundedPatterns: Boolean = false
    /** True paints the border in the background colour (the stand-in always does). */
    var clearBorder: Boolean = true
    var color: Color = Color(false, -1, -1, -16777216)
}
