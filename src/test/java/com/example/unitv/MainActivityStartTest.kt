/*
 * Serves a 30×30 PNG for every path and points both image views at the server before the activity
 * is built. The test waits until both images are drawn and then reads every row of the list. The
 * expected names and their order come from the bundled canais.json.
 */
package com.example.unitv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.LogoView
import com.example.unitv.activities.QRCodeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start: MainActivity with the logo, the QR code and the channel list, images served locally. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val server = imageServer(30, 30)

    @After
    fun tearDown() = tearDownImages(server)

    @Test
    fun startShowsLogoQrCodeAndTheChannels() {
        System.setProperty(LOGO_URL, server.url("/logo.png").toString())
        System.setProperty(QR_URL, server.url("/qr.png").toString())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val logo = activity.findViewById<LogoView>(R.id.logoView)
        val qrCode = activity.findViewById<QRCodeView>(R.id.qrCodeView)
        // Fails after about a thousand rounds if either view is still empty.
        idleUntil { logo.drawable != null && qrCode.drawable != null }

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerCanais)
        // All four rows have to fit on screen. Otherwise findViewHolderForAdapterPosition returns
        // null and the !! below throws.
        assertEquals(4, recycler.adapter!!.itemCount)
        val names = (0 until 4).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtNomeCanalItem).text
        }
        assertEquals(listOf("Canal Notícias", "Canal Esportes", "Canal Filmes", "Canal Infantil"), names)
    }
}
