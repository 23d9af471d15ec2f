// Stand-in for com.google.maps.android.ui.IconGenerator (android-maps-utils), which is not on the class
// path because it is built on the Google Maps SDK that can't run here. Background, text appearance and
// content view are accepted and not drawn; makeIcon returns a small blank bitmap.
package com.google.maps.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

class IconGenerator(context: Context?) {
    fun setBackground(background: Drawable?) {}

    fun setTextAppearance(resid: Int) {}

    fun setContentView(contentView: View?) {}

    fun makeIcon(): Bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
}
