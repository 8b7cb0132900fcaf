/*
 * Plain value holder of a content string and three integers.
 */
package cn.nornevo.target.bean

data class TodoSQLiteBean(
        var content: String,
        var already: Int,
        var day: Int,
        var sign: Int
)
