/*
 * Shows an image that Glide loads from an address decoded once per view. The load starts in the
 * constructor, so it begins as soon as the view is inflated, and Glide ties the request to this
 * view and runs the fetch off the UI thread.
 */
package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import u2bdu2d1u1d35u2ceufe76u2cf.u1427u2c6u2beuff9eu2c8u2bd.u2071u1d54u2bbu2bcu2cbu2be.u2cfu2bdu2cau2ceu640u1d54.u2c9u2beu2c8u5d9u2cfu2bc.u2d1u1d62u1427u2c6u2cfufe73.u2c9u2beu2cauff9eufe76u1d4e.ʼʻⁱﹶᐧʽᵢʿᐧﹶʽـיʽᵢˈˎⁱˊˈ as decodeString

class QRCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val qrUrl = decodeString("ScKit-d6c27b8ea7b35af1f15d1468d5245e013cfaa36c7f2b0dea150990b4bbb919247c513e631d62e0b6b47259b973062ec2", "ScKit-0706cbae2070bbf9")

    init {
        loadQRCode()
    }

    private fun loadQRCode() {
        Glide.with(context)
            .load(qrUrl)
            .into(this)
    }
}
