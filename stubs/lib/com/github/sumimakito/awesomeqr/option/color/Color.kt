// Stand-in for com.github.sumimakito.awesomeqr (AwesomeQRCode renderer), which is not served here: the colours
// (ARGB ints) the stand-in renderer paints with; auto is kept only.
package com.github.sumimakito.awesomeqr.option.color

class Color(var auto: Boolean, var background: Int, var light: Int, var dark: Int)
