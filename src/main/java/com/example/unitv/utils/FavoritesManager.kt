/*
 * Every call reads the stored set again, so no cached copy has to be kept in step. Add and remove
 * build a new set with + or -, so the set that getStringSet returns is never changed in place.
 * They then write that set whole with apply. Adding an id that is already stored, or removing one
 * that is absent, writes back the same set.
 */
package com.example.unitv.utils

import android.content.Context

/** Favourite live channels, kept by stream id in SharedPreferences so they survive restarts. */
object FavoritesManager {
    private const val PREFS_NAME = "favorites"
    private const val KEY_LIVE = "favorite_live"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A key that was never written reads as an empty set.
     */
    private fun favoriteLive(ctx: Context): Set<String> = prefs(ctx).getStringSet(KEY_LIVE, null) ?: emptySet()

    fun isFavoriteLive(ctx: Context, id: String) = id in favoriteLive(ctx)

    fun addFavoriteLive(ctx: Context, id: String) {
        prefs(ctx).edit().putStringSet(KEY_LIVE, favoriteLive(ctx) + id).apply()
    }

    fun removeFavoriteLive(ctx: Context, id: String) {
        prefs(ctx).edit().putStringSet(KEY_LIVE, favoriteLive(ctx) - id).apply()
    }
}
