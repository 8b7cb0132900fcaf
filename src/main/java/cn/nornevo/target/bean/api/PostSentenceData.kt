/*
 * Immutable value holding a sentence's auth, author, author id, content and anonymous flag.
 */
package cn.nornevo.target.bean.api

data class PostSentenceData(
    val auth: String,
    val author: String,
    val authorId: String,
    val content: String,
    val anonymous: Boolean
)
