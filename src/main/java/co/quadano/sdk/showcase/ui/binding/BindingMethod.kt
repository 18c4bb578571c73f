/*
 * Lets layouts bind the app:tint attribute on an ImageView by routing its value to
 * setImageTintList.
 */
package co.quadano.sdk.showcase.ui.binding

import android.widget.ImageView

import androidx.databinding.BindingMethods

@BindingMethods(
    value = [
        androidx.databinding.BindingMethod(attribute = "app:tint", type = ImageView::class, method = "setImageTintList")
    ]
)
class BindingMethod {
}
