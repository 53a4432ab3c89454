/*
 * Property delegate that reads and writes a BottomSheetBehavior field by name through reflection.
 * When the lookup finds nothing, reads return null cast to T and writes do nothing.
 */
package com.jalsano.utils

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.reflect.KProperty

class DeclaredField<T>(name: String) {

  private val field =
    BottomSheetBehavior::class.getDeclaredFieldOrNull(name)

  @Suppress("UNCHECKED_CAST")
  @Throws(IllegalAccessException::class)
  operator fun <V : View> getValue(bottomSheetBehavior: BottomSheetBehavior<V>, property: KProperty<*>): T {
    return field?.get(bottomSheetBehavior) as T
  }

  operator fun <V : View> setValue(
    bottomSheetBehavior: BottomSheetBehavior<V>,
    property: KProperty<*>,
    value: T,
  ) {
    field?.set(bottomSheetBehavior, value)
  }
}
