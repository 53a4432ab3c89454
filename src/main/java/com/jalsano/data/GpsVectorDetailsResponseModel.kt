/*
 * Holds Kotlin data classes that Gson fills from a GPS course JSON response. The top level carries
 * a course id, a last-modified value, a status and an error message, plus a nested object. That
 * object holds course-wide map layers and a list of holes, and each hole has its own layers. Each
 * layer pairs a count with a Shapes wrapper listing Shape entries. Every constructor parameter has
 * a default, so Kotlin emits a no-argument constructor, which Gson uses, and JSON keys that are
 * missing keep those defaults.
 */
package com.jalsano.data

import com.google.gson.annotations.SerializedName

/**
 * Status and ErrorMessage are read beside the payload, and this class does not link them to it.
 * Callers decide how to treat a response whose error message is set while vectorGPSObject still
 * holds only default empty layers.
 */
data class GpsVectorDetailsResponseModel(
    @SerializedName("vectorGPSObject")
    var vectorGPSObject: VectorGPSObject? = VectorGPSObject(),
    @SerializedName("lastModified")
    var lastModified: String? = null,
    @SerializedName("id_course")
    var idCourse: String? = null,
    @SerializedName("Status")
    var status: Int? = null,
    @SerializedName("ErrorMessage")
    var errorMessage: String? = null
) {
    /**
     * HoleCount is read from its own key and is not derived from holes.hole.size, so the two can
     * disagree. For example, HoleCount 18 with only 9 Hole entries deserializes without complaint.
     */
    data class VectorGPSObject(
        @SerializedName("Water")
        var water: Water? = Water(),
        @SerializedName("Path")
        var path: Path? = Path(),
        @SerializedName("Clubhouse")
        var clubhouse: Clubhouse? = Clubhouse(),
        @SerializedName("Background")
        var background: Background? = Background(),
        @SerializedName("Tree")
        var tree: Tree? = Tree(),
        @SerializedName("Creek")
        var creek: Creek? = Creek(),
        @SerializedName("Holes")
        var holes: Holes? = Holes(),
        @SerializedName("Bridge")
        var bridge: Bridge? = Bridge(),
        @SerializedName("HoleCount")
        var holeCount: Int? = null
    )

    /**
     * ShapeCount and Shapes are separate keys, so shapeCount = 2 with an empty shape list is
     * accepted as is. Water, Tree, Path, Clubhouse, Creek and Bridge repeat this layout.
     */
    data class Background(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Water(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Tree(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Path(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Clubhouse(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Creek(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    /**
     * The list is non-nullable in Kotlin, but Gson sets fields by reflection. An explicit "Hole":
     * null in the JSON therefore stores null here despite the type.
     */
    data class Holes(
        @SerializedName("Hole")
        var hole: ArrayList<Hole> = ArrayList()
    )

    data class Bridge(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    /**
     * This shared wrapper is why the JSON nests a "Shape" array inside every "Shapes" object.
     */
    data class Shapes(
        @SerializedName("Shape")
        var shape: ArrayList<Shape> = ArrayList()
    )

    /**
     * Bunker through Fairway are the per-hole layers that Hole holds, and they share the same
     * count-plus-Shapes layout.
     */
    data class Bunker(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Perimeter(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Green(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Teeboxcenter(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Teebox(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Greencenter(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Centralpath(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Fairway(
        @SerializedName("ShapeCount")
        var shapeCount: Int? = null,
        @SerializedName("Shapes")
        var shapes: Shapes? = Shapes()
    )

    data class Attributes(
        @SerializedName("Type")
        var type: Int? = null,
        @SerializedName("Size")
        var size: Int? = null
    )

    /**
     * HoleNumber comes from the JSON and is independent of the hole's index in Holes.hole, so
     * order in the list and numbering need not match.
     */
    data class Hole(
        @SerializedName("Greencenter")
        var greencenter: Greencenter? = Greencenter(),
        @SerializedName("Perimeter")
        var perimeter: Perimeter? = Perimeter(),
        @SerializedName("Teebox")
        var teebox: Teebox? = Teebox(),
        @SerializedName("Bunker")
        var bunker: Bunker? = Bunker(),
        @SerializedName("Fairway")
        var fairway: Fairway? = Fairway(),
        @SerializedName("Centralpath")
        var centralpath: Centralpath? = Centralpath(),
        @SerializedName("Teeboxcenter")
        var teeboxcenter: Teeboxcenter? = Teeboxcenter(),
        @SerializedName("Green")
        var green: Green? = Green(),
        @SerializedName("HoleNumber")
        var holeNumber: Int? = null
    )

    /**
     * Points stays as the raw JSON string, and this class does not parse it into coordinates.
     */
    data class Shape(
        @SerializedName("Points")
        var points: String? = null
    )
}
