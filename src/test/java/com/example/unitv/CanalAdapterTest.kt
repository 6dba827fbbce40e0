/*
 * Each test builds MainActivity under Robolectric and reads rows from its RecyclerView through
 * small helpers. The data is the app's own canais.json. Its first rows are "Canal Notícias",
 * "Canal Esportes" and "Canal Filmes", and the second row is stream 102. Favourites go through
 * FavoritesManager, so they can be set up before start or checked after a long press. Glide is
 * torn down after every test.
 */
package com.example.unitv

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.adapters.CanalAdapter
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.FavoritesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The channel list as MainActivity joins its RecyclerView and CanalAdapter. */
@RunWith(RobolectricTestRunner::class)
class CanalAdapterTest {
    /**
     * This is a getter, so every use asks for the application of the test that is running instead
     * of keeping an earlier one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Resets Glide's process-wide instance, so the next test's activity gets a fresh Glide.
     */
    @After
    fun tearDown() = Glide.tearDown()

    /**
     * setup() takes the activity through create, start, resume and visible. settle() then lets the
     * rows be laid out and bound before any of them is read.
     */
    private fun start(): RecyclerView =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerCanais)
            .also { settle() }

    /** Lets the list's animations and posted work finish. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The !! fails the test with a NullPointerException if that position has no laid-out holder.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Lists the adapter positions whose row view is selected. After a click on position 2 it gives
     * [2].
     */
    private fun RecyclerView.selectedRows() = (0 until adapter!!.itemCount).filter { row(it).isSelected }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives the mark's visibility constant, such as View.VISIBLE or View.GONE, rather than a
     * Boolean.
     */
    private fun View.favouriteMark() = findViewById<View>(R.id.imgFav).visibility

    @Test
    fun rowsShowNameCategoryIconAndFavouriteMark() {
        // The favourite is stored before start, so the first bind already sees it. Stream 102 is
        // row 1, so row 0 must hide the mark and row 1 must show it.
        FavoritesManager.addFavoriteLive(app, "102")
        val recycler = start()
        val row = recycler.row(0)
        assertEquals("Canal Notícias", row.text(R.id.txtNomeCanalItem))
        assertEquals("Categoria ID: 1", row.text(R.id.txtCategoriaCanal))
        assertNotNull(row.findViewById<android.widget.ImageView>(R.id.imgLogoCanal).drawable)
        assertEquals(View.GONE, row.favouriteMark())
        assertEquals(View.VISIBLE, recycler.row(1).favouriteMark())
    }

    @Test
    fun clickSelectsOnlyThatRowOpensTheChannelAndKeepsFocus() {
        val recycler = start()
        // Two clicks in a row. A result of only [2] shows that the second click cleared the
        // selection of row 1.
        recycler.row(1).performClick()
        settle()
        recycler.row(2).performClick()
        settle()
        assertEquals(listOf(2), recycler.selectedRows())
        assertEquals("Canal Filmes", ShadowToast.getTextOfLatestToast())
        assertTrue(recycler.row(2).isFocused)
    }

    @Test
    fun longPressTogglesTheFavouriteAndRefreshesOnlyTheMark() {
        val recycler = start()
        val holder = recycler.findViewHolderForAdapterPosition(1) as CanalAdapter.ViewHolder
        // A marker put into the name. If the long press made the whole row bind again, the marker
        // would be overwritten. Finding it unchanged later shows that only the mark was refreshed.
        holder.nomeCanal.text = "not rebound"

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(holder.itemView.performLongClick())
        settle()
        assertTrue(FavoritesManager.isFavoriteLive(app, "102"))
        assertEquals("Adicionado aos favoritos: Canal Esportes", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, holder.favIcon!!.visibility)
        assertEquals("not rebound", holder.nomeCanal.text.toString())
        // A second, fresh activity reads the stored set and shows the mark, which proves the
        // favourite was written and not only drawn.
        assertEquals(View.VISIBLE, start().row(1).favouriteMark())

        holder.itemView.performLongClick()
        settle()
        assertFalse(FavoritesManager.isFavoriteLive(app, "102"))
        assertEquals("Removido dos favoritos: Canal Esportes", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, holder.favIcon!!.visibility)
    }

    @Test
    fun updateDataMovesTheSelectionWithItsStreamAndClearsItWhenGone() {
        val recycler = start()
        val adapter = recycler.adapter as CanalAdapter
        recycler.row(2).performClick()
        settle()

        // New names make every row rebind, so each shows the selection that the adapter holds.
        adapter.updateData(listOf(104, 103, 102, 101).map { LiveStream(it, "Novo $it", "5", "") })
        settle()
        assertEquals(listOf(1), recycler.selectedRows())

        // Stream 103 is left out here, so no row may stay selected.
        adapter.updateData(listOf(104, 102, 101).map { LiveStream(it, "Outro $it", "5", "") })
        settle()
        assertEquals(emptyList<Int>(), recycler.selectedRows())
    }

    @Test
    fun focusedRowGrowsThenShrinksBackAndUpGoesToTheList() {
        val recycler = start()
        val row = recycler.row(0)
        // requestFocus returns false when the row can't take focus, so this also checks that the
        // row is focusable.
        assertTrue(row.requestFocus())
        settle()
        // A focused row is scaled to 1.05 on both axes. The delta of 0.001 allows for float
        // rounding after the animation.
        assertEquals(1.05f, row.scaleX, 0.001f)
        assertEquals(1.05f, row.scaleY, 0.001f)
        recycler.row(1).requestFocus()
        settle()
        assertEquals(1.0f, row.scaleX, 0.001f)
        // Pressing up from a row moves focus to the list itself.
        assertEquals(R.id.recyclerCanais, row.nextFocusUpId)
    }
}
