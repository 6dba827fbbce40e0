/*
 * A channel as read from canais.json. As a data class, its equality compares all four fields.
 */
package com.example.unitv.models

data class LiveStream(
    val streamId: Int,
    val name: String,
    val categoryId: String,
    val streamIcon: String
)
