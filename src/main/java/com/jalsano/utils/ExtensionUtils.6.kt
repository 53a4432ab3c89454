package com.jalsano.utils

// Left out of the build: second versions of two functions that ExtensionUtils.kt declares too
// (one package cannot hold both). stringToByteArray pads but never truncates, and
// celsiusToFahrenheit uses integer 9 / 5 and Double.toByte(). ExtensionUtils.kt keeps the versions
// from ExtensionUtilsKt.2.kt, which its only callers fit.
fun String?.stringToByteArray(): ByteArray? {
    var byteArray: ByteArray? = this?.toByteArray()
    when {
        this?.count()!! < 20 -> {
            var padded = ByteArray(20)
            byteArray!!.forEachIndexed { index, byte -> padded[index] = byte.toByte() }
            byteArray = padded
        }

        this?.count()!! > 20 -> {
            var truncated = ByteArray(20)
            truncated.forEachIndexed { index, byte ->
                if (index < 20) truncated[index] = byteArray!![index].toByte()
            }
        }
    }
    return byteArray

}

fun Double.celsiusToFahrenheit(): Byte {
    val temp = ((this * (9 / 5)) + 32).toByte()
    return temp

}
