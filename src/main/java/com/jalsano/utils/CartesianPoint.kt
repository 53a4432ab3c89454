package com.jalsano.utils

/** A point on the flat projection Intersection works in, in metres. */
data class CartesianPoint(val x: Double, val y: Double)
