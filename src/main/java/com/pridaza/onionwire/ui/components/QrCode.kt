package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.pridaza.onionwire.ui.OwRadius
import kotlin.math.floor

/** [payload] as a QR code, dark modules on a light square with a four-module quiet zone. */
@Composable
fun OwQrCode(payload: String, size: Dp, modifier: Modifier = Modifier) {
    // Width and height 0 give one matrix cell per module, quiet zone included; it is encoded once
    // per payload.
    val matrix = remember(payload) {
        QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 4))
    }
    Canvas(modifier.size(size).clip(RoundedCornerShape(OwRadius.control)).background(Color.White)) {
        // Whole-pixel cells leave no seams between modules; the remainder is split around the code.
        val cell = floor(this.size.minDimension / matrix.width)
        val off = (this.size.minDimension - cell * matrix.width) / 2f
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) drawRect(Color.Black, topLeft = Offset(off + x * cell, off + y * cell), size = Size(cell, cell))
            }
        }
    }
}
