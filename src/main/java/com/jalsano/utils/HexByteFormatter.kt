/*
 * Formats one byte as two uppercase hex digits, e.g. -1 gives "FF".
 */
package com.jalsano.utils

internal val HexByteFormatter: (Byte) -> CharSequence =
  {
    "%02X".format(it)
  }
