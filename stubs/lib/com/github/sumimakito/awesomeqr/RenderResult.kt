// Stand-in for com.github.sumimakito.awesomeqr (AwesomeQRCode renderer), which is not served here: the rendered
// picture handed to renderAsync's success callback.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap

class RenderResult(val bitmap: Bitmap?)
