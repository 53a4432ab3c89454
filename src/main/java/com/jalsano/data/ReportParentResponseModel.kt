/*
 * Models a response carrying a message, a type and a tree of problem entries three levels deep:
 * Data entries hold a child list, and each Child holds a child_level1 list.
 */
package com.jalsano.data

data class ReportParentResponseModel(
    val data: List<Data>,
    val message: String,
    val type: String
) {
    /**
     * Only this level types parent_problemId as Any rather than String, so readers must check or
     * cast it; has_child is a stored flag, not computed from child.
     */
    data class Data(
        val _id: String,
        val child: List<Child>,
        val createdAt: String,
        val has_child: Boolean,
        val isDeleted: Boolean,
        val parent_problemId: Any,
        val problem_name: String,
        val send_to_gorgias: Boolean,
        val send_to_igolf: Boolean,
        val shortcode: String,
        val slug: String,
        val status: String,
        val updatedAt: String
    ) {
        /**
         * Second level, with no slug or has_child field.
         */
        data class Child(
            val _id: String,
            val child_level1: List<ChildLevel1>,
            val createdAt: String,
            val isDeleted: Boolean,
            val parent_problemId: String,
            val problem_name: String,
            val send_to_gorgias: Boolean,
            val send_to_igolf: Boolean,
            val shortcode: String,
            val status: String,
            val updatedAt: String
        ) {
            /**
             * Leaf level: it has no child list and no send_to_igolf flag, so nesting stops here.
             */
            data class ChildLevel1(
                val _id: String,
                val createdAt: String,
                val isDeleted: Boolean,
                val parent_problemId: String,
                val problem_name: String,
                val send_to_gorgias: Boolean,
                val shortcode: String,
                val status: String,
                val updatedAt: String
            )
        }
    }
}
