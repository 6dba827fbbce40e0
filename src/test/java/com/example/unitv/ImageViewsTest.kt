/*
 * Checks how LogoView downloads, caches and shows its image against a local MockWebServer. The URL
 * reaches the view through the system property named by LOGO_URL, which must be set before the
 * activity is built. A 200 answer stores the body in one file of cacheDir and two answer field
 * values, joined by SEPARATOR, in another. A later start sends those values back and shows the
 * cache on 304. Any other status changes nothing. A failed connection shows the cache only when
 * one exists.
 */
package com.example.unitv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.example.unitv.activities.LogoView
import com.example.unitv.activities.QRCodeView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// Names and separator as the stand-in hands them to LogoView: the hidden values themselves.
private const val CACHE_FILE = "ScKit-2497dd3cf35a36d6a940fddaa78a8dc2"
private const val META_FILE = "ScKit-8e529ac5ef2707f1a7cbdf0fd1aa8257"
private const val SEPARATOR = "ScKit-201b532163d635e37f0ab58f61cfe861"
private const val RESPONSE_FIELD_0 = "ScKit-b145ad60a9ab19b15b53096817ec293f"
private const val RESPONSE_FIELD_1 = "ScKit-b5cdc818a0e93e8fbbff8a6df20d81b8"
private const val REQUEST_FIELD_0 = "ScKit-1603c8b9dc660bcefd9dac002f592a82"
private const val REQUEST_FIELD_1 = "ScKit-41b2ae74b48832556b44b9afde040c5e14337a54147c2c668069288ff62820b2"

@RunWith(RobolectricTestRunner::class)
class ImageViewsTest {
    /**
     * One server per test. tearDownImages shuts it down and clears both URL properties.
     */
    private val server = MockWebServer()
    /**
     * These are getters, because every test runs with its own application and cache directory.
     */
    private val cacheFile get() = File(RuntimeEnvironment.getApplication().cacheDir, CACHE_FILE)
    private val metaFile get() = File(RuntimeEnvironment.getApplication().cacheDir, META_FILE)

    @After
    fun tearDown() = tearDownImages(server)

    private fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun logoFrom(url: String): LogoView {
        // Set before start, because the view begins its request while the activity is built, with
        // no further call.
        System.setProperty(LOGO_URL, url)
        return startApp().findViewById(R.id.logoView)
    }

    private fun logoUrl() = server.url("/logo.png").toString()

    private fun downloadLogo(): LogoView {
        // A 40×20 PNG that carries the two field values. The helper returns only after the image
        // is drawn, so the cache files exist afterwards.
        server.enqueue(pngResponse(40, 20).addHeader(RESPONSE_FIELD_0, "\"v1\"").addHeader(RESPONSE_FIELD_1, "Tue, 15 Dec 2026"))
        return logoFrom(logoUrl()).also { idleUntil { it.drawable != null } }
    }

    /** Gives LogoView's thread time to answer, for the cases where nothing is to change. */
    private fun waitForNothing(view: LogoView) {
        // LogoView answers on its own thread, in real time, so the test sleeps first and then runs
        // whatever it posted. The drawable must still be null.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(view.drawable)
    }

    /**
     * The cast fails if the view shows anything other than a BitmapDrawable.
     */
    private fun LogoView.bitmapWidth() = (drawable as BitmapDrawable).bitmap.width

    @Test
    fun okAnswerCachesBodyAndFieldsAndShowsTheImage() {
        downloadLogo()
        assertArrayEquals(png(40, 20), cacheFile.readBytes())
        // The first field value, then SEPARATOR, then the second: "\"v1\"" + SEPARATOR + "Tue, 15
        // Dec 2026".
        assertEquals("\"v1\"${SEPARATOR}Tue, 15 Dec 2026", metaFile.readText())
    }

    @Test
    fun laterStartSendsTheFieldsBackAndShowsTheCacheOn304() {
        downloadLogo()
        // Takes the first request off the server's queue, so the next takeRequest returns the one
        // from the second start.
        server.takeRequest()
        server.enqueue(MockResponse().setResponseCode(304))
        val view = logoFrom(logoUrl())
        val request = server.takeRequest()
        assertEquals("\"v1\"", request.getHeader(REQUEST_FIELD_0))
        assertEquals("Tue, 15 Dec 2026", request.getHeader(REQUEST_FIELD_1))
        idleUntil { view.drawable != null }
        // A width of 40 can only come from the 40×20 cached image.
        assertEquals(40, view.bitmapWidth())
    }

    @Test
    fun otherStatusChangesNeitherTheFilesNorTheView() {
        downloadLogo()
        // A 500 answer leaves both files as they were, and the view shows nothing, not even the
        // cached copy.
        server.enqueue(MockResponse().setResponseCode(500).setBody("x"))
        waitForNothing(logoFrom(logoUrl()))
        assertArrayEquals(png(40, 20), cacheFile.readBytes())
        assertEquals("\"v1\"${SEPARATOR}Tue, 15 Dec 2026", metaFile.readText())
    }

    @Test
    fun newerImageReplacesTheOneShownBefore() {
        downloadLogo()
        // A square 40×40 answer. A square drawable proves that the new body replaced the cached
        // 40×20 image.
        server.enqueue(pngResponse(40, 40))
        val view = logoFrom(logoUrl())
        idleUntil { view.drawable != null }
        assertEquals(view.drawable.intrinsicWidth, view.drawable.intrinsicHeight)
    }

    @Test
    fun serverDownShowsTheCachedCopyOnlyWhenThereIsOne() {
        // Starting and then shutting down a server leaves a URL with nothing listening on it, so
        // every request to it fails to connect.
        val down = MockWebServer().apply { start() }
        val downUrl = down.url("/logo.png").toString()
        down.shutdown()
        waitForNothing(logoFrom(downUrl))
        downloadLogo()
        // The cache file has one fixed name, whatever the URL, so the copy downloaded from the
        // other server is what this failed request falls back to.
        val view = logoFrom(downUrl)
        idleUntil { view.drawable != null }
        assertEquals(40, view.bitmapWidth())
    }

    @Test
    fun qrCodeViewShowsTheImageFromItsUrl() {
        val qrServer = imageServer(30, 30)
        // QRCodeView reads its own property, QR_URL. imageServer answers any path with a 30×30
        // PNG.
        System.setProperty(QR_URL, qrServer.url("/qr.png").toString())
        val qrCode = startApp().findViewById<QRCodeView>(R.id.qrCodeView)
        idleUntil { qrCode.drawable != null }
        assertEquals("/qr.png", qrServer.takeRequest().path)
        qrServer.shutdown()
    }
}
