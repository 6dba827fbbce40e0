/*
 * Shared helpers for the image tests. They make PNG bodies of any size, serve them from
 * MockWebServer, run the main looper until a condition holds, and reset Glide, the server and both
 * URL properties after each test.
 */
package com.example.unitv

import android.os.Looper
import com.bumptech.glide.Glide
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

// The hidden values that LogoView and QRCodeView pass as their URLs: the stand-in reads a system
// property under each name.
const val LOGO_URL = "ScKit-402a61a3216df1bc0674ce89f19b8c31db380dd47832db5d873d74cd5bb5b16733885266d1b7a87961102821b31e6b45"
const val QR_URL = "ScKit-d6c27b8ea7b35af1f15d1468d5245e013cfaa36c7f2b0dea150990b4bbb919247c513e631d62e0b6b47259b973062ec2"

/**
 * Only the size matters. The pixels are the zeroed pixels of a new BufferedImage.
 */
fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

fun pngResponse(width: Int, height: Int): MockResponse = MockResponse().setBody(Buffer().write(png(width, height)))

/** A server that answers every request with a PNG of the given size. */
fun imageServer(width: Int, height: Int) = MockWebServer().apply {
    dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
        // Every request gets a newly built response, so any number of requests, on any path, are
        // answered. enqueue answers only one.
        override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = pngResponse(width, height)
    }
}

/** Runs the main looper until done() holds; Glide and LogoView post to it from their own threads. */
fun idleUntil(done: () -> Boolean) {
    // Up to 1000 rounds with a 10 ms sleep each, so a condition that never holds fails after at
    // least about ten seconds.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** Ends a test that served images: Glide, the server and the two URL settings. */
fun tearDownImages(server: MockWebServer) {
    Glide.tearDown()
    server.shutdown()
    // Clearing both properties keeps a later test from inheriting this test's URLs.
    System.clearProperty(LOGO_URL)
    System.clearProperty(QR_URL)
}
