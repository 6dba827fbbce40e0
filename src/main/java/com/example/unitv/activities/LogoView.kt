/*
 * Shows a remote logo while keeping a local copy in the app cache directory, so later runs can
 * reuse it without downloading again. The constructor starts a background thread that requests the
 * image and sends back two values saved from the previous download. A not-modified reply shows the
 * cached file. A success reply stores the new body and its two response header values. Any
 * exception falls back to the cached file if it exists. Each view update is posted to the UI
 * thread, because the network thread must not touch the view.
 */
package com.example.unitv.activities

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import u2bdu2d1u1d35u2ceufe76u2cf.u1427u2c6u2beuff9eu2c8u2bd.u2071u1d54u2bbu2bcu2cbu2be.u2cfu2bdu2cau2ceu640u1d54.u2c9u2beu2c8u5d9u2cfu2bc.u2d1u1d62u1427u2c6u2cfufe73.u2c9u2beu2cauff9eufe76u1d4e.ʼʻⁱﹶᐧʽᵢʿᐧﹶʽـיʽᵢˈˎⁱˊˈ as decodeString

class LogoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Decoded once per view and parsed by URL only at request time, so a malformed value throws
     * inside loadLogo's try and ends in the cache fallback.
     */
    private val imageUrl = decodeString("ScKit-402a61a3216df1bc0674ce89f19b8c31db380dd47832db5d873d74cd5bb5b16733885266d1b7a87961102821b31e6b45", "ScKit-2473f48d4fe03fd8")

    // Arquivos de cache/metadados
    private val cachedFileName = decodeString("ScKit-2497dd3cf35a36d6a940fddaa78a8dc2", "ScKit-2473f48d4fe03fd8")
    /**
     * Holds the two saved response values joined by the separator, which are read back to build
     * the next request.
     */
    private val metadataFileName = decodeString("ScKit-8e529ac5ef2707f1a7cbdf0fd1aa8257", "ScKit-2473f48d4fe03fd8")

    init {
        // Runs during construction, so the download starts as soon as the view is inflated.
        loadLogo()
    }

    private fun loadLogo() {
        val cacheFile = File(context.cacheDir, cachedFileName)
        val metaFile = File(context.cacheDir, metadataFileName)

        Thread {
            try {
                val url = URL(imageUrl)
                val conn = url.openConnection() as HttpURLConnection
                // Both limits are 5000 ms; a slow server throws a timeout, and the catch then
                // shows the cached file instead.
                conn.connectTimeout = 5000
                conn.readTimeout = 5000

                val separator = decodeString("ScKit-201b532163d635e37f0ab58f61cfe861", "ScKit-2473f48d4fe03fd8")

                // Reenvia os metadados salvos como cabeçalhos da requisição
                if (metaFile.exists()) {
                    // A file without the separator yields one entry, so getOrNull leaves the
                    // second header unset rather than throwing.
                    val meta = metaFile.readText().split(separator)
                    meta.getOrNull(0)?.let { conn.setRequestProperty(decodeString("ScKit-1603c8b9dc660bcefd9dac002f592a82", "ScKit-2473f48d4fe03fd8"), it) }
                    meta.getOrNull(1)?.let { conn.setRequestProperty(decodeString("ScKit-41b2ae74b48832556b44b9afde040c5e14337a54147c2c668069288ff62820b2", "ScKit-2473f48d4fe03fd8"), it) }
                }

                conn.connect()

                if (conn.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Não alterado — usa cache
                    post {
                        val bmp = BitmapFactory.decodeFile(cacheFile.absolutePath)
                        setImageBitmap(bmp)
                    }
                    return@Thread
                }

                // Any code other than 304 or 200 skips both branches, so the view keeps whatever
                // it already shows.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    // The body goes to a part file first, so a download cut midway leaves the cached
                    // copy and its saved fields as they were.
                    val partFile = File(context.cacheDir, "$cachedFileName.part")
                    val input = conn.inputStream
                    val output = FileOutputStream(partFile)
                    try {
                        input.copyTo(output)
                    } finally {
                        output.close()
                        input.close()
                    }
                    partFile.renameTo(cacheFile)

                    // Salva os cabeçalhos da resposta nos metadados
                    val etag = conn.getHeaderField(decodeString("ScKit-b145ad60a9ab19b15b53096817ec293f", "ScKit-2473f48d4fe03fd8")) ?: ""
                    val lastModified = conn.getHeaderField(decodeString("ScKit-b5cdc818a0e93e8fbbff8a6df20d81b8", "ScKit-2473f48d4fe03fd8")) ?: ""
                    // Written only after the rename, so the saved values describe the file now in
                    // the cache; a missing header is stored empty, so the next read still splits
                    // into two entries.
                    metaFile.writeText("$etag$separator$lastModified")

                    // The file keeps its path when the image changes, so Glide must not cache it.
                    post {
                        Glide.with(context)
                            .load(cacheFile)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(this)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Se falhar, tenta carregar do cache local
                if (cacheFile.exists()) {
                    post {
                        val bmp = BitmapFactory.decodeFile(cacheFile.absolutePath)
                        setImageBitmap(bmp)
                    }
                }
            }
        }.start()
    }
}
