package com.jalsano.data

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the keys exactly and case-sensitively, so a property can be renamed only if its
 * SerializedName stays. Every parameter has a default, so Kotlin adds a no-arg constructor and a
 * missing key keeps its default. A key sent as an explicit null still comes out as null.
 */
data class GpsVectorDetailsResponseModel(
    @SerializedName("vectorGPSObject")
    var vectorGPSObject: VectorGPSObject? = VectorGPSObject(),
    @SerializedName("lastModified")
    var lastModified: String? = null,
    @SerializedName("id_course")
    var idCourse: String? = null,
    @SerializedName("Status")
    var Status: Int? = null,
    @SerializedName("ErrorMessage")
    var ErrorMessage: String? = null
) {
    /**
     * Each course-wide layer starts out as an empty group, so a response with no such key yields
     * zero shapes rather than null. HoleCount is taken as sent and never checked against the size
     * of Holes.Hole.
     */
    data class VectorGPSObject(
        @SerializedName("Water")
        var Water: Water? = Water(),
        @SerializedName("Path")
        var Path: Path? = Path(),
        @SerializedName("Clubhouse")
        var Clubhouse: Clubhouse? = Clubhouse(),
        @SerializedName("Background")
        var Background: Background? = Background(),
        @SerializedName("Tree")
        var Tree: Tree? = Tree(),
        @SerializedName("Creek")
        var Creek: Creek? = Creek(),
        @SerializedName("Holes")
        var Holes: Holes? = Holes(),
        @SerializedName("Bridge")
        var Bridge: Bridge? = Bridge(),
        @SerializedName("HoleCount")
        var HoleCount: Int? = null
    )

    /**
     * The shape groups all share this layout. ShapeCount is read as sent and never checked against
     * the size of Shapes.Shape.
     */
    data class Background(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Water(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Tree(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Path(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Clubhouse(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Creek(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    /**
     * Holes keep the order in which they arrive. Use HoleNumber, not the list index, to identify a
     * hole.
     */
    data class Holes(
        @SerializedName("Hole")
        var Hole: ArrayList<Hole> = ArrayList()
    )

    data class Bridge(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Shapes(
        @SerializedName("Shape")
        var Shape: ArrayList<Shape> = ArrayList()
    )

    data class Bunker(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Perimeter(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Green(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Teeboxcenter(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Teebox(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Greencenter(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Centralpath(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Fairway(
        @SerializedName("ShapeCount")
        var ShapeCount: Int? = null,
        @SerializedName("Shapes")
        var Shapes: Shapes? = Shapes()
    )

    data class Attributes(
        @SerializedName("Type")
        var Type: Int? = null,
        @SerializedName("Size")
        var Size: Int? = null
    )

    /**
     * This holds the per-hole layers, which sit under Holes instead of under VectorGPSObject.
     */
    data class Hole(
        @SerializedName("Greencenter")
        var Greencenter: Greencenter? = Greencenter(),
        @SerializedName("Perimeter")
        var Perimeter: Perimeter? = Perimeter(),
        @SerializedName("Teebox")
        var Teebox: Teebox? = Teebox(),
        @SerializedName("Bunker")
        var Bunker: Bunker? = Bunker(),
        @SerializedName("Fairway")
        var Fairway: Fairway? = Fairway(),
        @SerializedName("Centralpath")
        var Centralpath: Centralpath? = Centralpath(),
        @SerializedName("Teeboxcenter")
        var Teeboxcenter: Teeboxcenter? = Teeboxcenter(),
        @SerializedName("Green")
        var Green: Green? = Green(),
        @SerializedName("HoleNumber")
        var HoleNumber: Int? = null
    )

    /**
     * Points stays the raw string from the payload and is not parsed here.
     */
    data class Shape(
        @SerializedName("Points")
        var Points: String? = null
    )
}
