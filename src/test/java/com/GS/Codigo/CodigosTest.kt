/*
 * Drives code creation through the real screen: press a creation button, type text, press convert,
 * then read back the Bitmap shown in pantallaCodigo. zxing decodes that image to prove its format
 * and content. The state of the share button is checked after each path. Each test gets a fresh
 * activity from arrancar, built after the FileProvider cache is emptied so that the file behind
 * uriF resolves for that test's application. uriF and the text field are read from the activity
 * after conversion to check the saved JPEG and the reset input.
 */
package com.GS.Codigo

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CodigosTest {
    /**
     * Init blocks and property initializers run in declaration order, so this clearing happens
     * before arrancar builds the activity at the next property.
     */
    init {
        // FileProvider guarda sus rutas por autoridad para todo el proceso; cada prueba tiene otra caché.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
    private val actividad = arrancar()

    /** Sin botón, el código se crea de nuevo en la misma pantalla. */
    private fun crear(boton: Int?, contenido: String): Bitmap? {
        boton?.let { actividad.pulsar(it) }
        actividad.findViewById<EditText>(R.id.editTexto).setText(contenido)
        actividad.pulsar(R.id.botonConvertir)
        return (actividad.findViewById<ImageView>(R.id.pantallaCodigo).drawable as BitmapDrawable?)?.bitmap
    }

    /** Crea el código con el botón y comprueba su tamaño y lo que zxing lee de la imagen mostrada. */
    private fun creaYLee(boton: Int?, contenido: String, ancho: Int, alto: Int, formato: BarcodeFormat) {
        // The `!!` fails the test at once if no image was produced.
        val imagen = crear(boton, contenido)!!
        assertEquals(ancho, imagen.width)
        assertEquals(alto, imagen.height)
        // One int per pixel, row by row: a 600×600 QR needs 360000 entries, with the stride equal
        // to the width.
        val pixeles = IntArray(imagen.width * imagen.height)
        imagen.getPixels(pixeles, 0, imagen.width, 0, 0, imagen.width, imagen.height)
        // MultiFormatReader throws NotFoundException when it finds no code, which also fails the
        // test.
        val leido = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(imagen.width, imagen.height, pixeles))))
        assertEquals(formato, leido.barcodeFormat)
        assertEquals(contenido, leido.text)
        assertCompartirActivo(true)
    }

    private fun assertCompartirActivo(activo: Boolean) =
        assertEquals(activo, actividad.findViewById<Button>(R.id.botonCompartcode).isEnabled)

    @Test
    fun creaUnQRYLoGuardaComoJpeg() {
        // After a successful conversion the test expects the text field to be emptied.
        creaYLee(R.id.botonCreaQR, "Hola, Código", 600, 600, BarcodeFormat.QR_CODE)
        assertEquals("", actividad.findViewById<EditText>(R.id.editTexto).text.toString())
        val jpeg = actividad.contentResolver.openInputStream(uriF!!)!!.use { it.readBytes() }
        // A JPEG file always starts with the bytes FF D8, so these two checks show that uriF holds
        // a JPEG and not a PNG.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun creaUnCodabar() {
        creaYLee(R.id.botonCreaBarr, "0123456789", 700, 200, BarcodeFormat.CODABAR)
        // The second call passes no button, so it converts again from the same screen without
        // going back to the menu.
        creaYLee(null, "9876543210", 700, 200, BarcodeFormat.CODABAR)
    }

    @Test
    fun sinTextoNoHayCodigo() {
        // With empty text no drawable is set, so crear returns null. The latest toast must be
        // escri_algo, and sharing stays disabled.
        assertNull(crear(R.id.botonCreaQR, ""))
        assertEquals(actividad.getString(R.string.escri_algo), ShadowToast.getTextOfLatestToast())
        assertCompartirActivo(false)
    }

    @Test
    fun comparteLaImagenDelCodigo() {
        // Sharing is expected to open a chooser wrapping an ACTION_SEND of image/jpeg whose stream
        // is the same uriF the code image was saved to.
        crear(R.id.botonCreaQR, "compartir")
        actividad.pulsar(R.id.botonCompartcode)
        val selector = shadowOf(actividad).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        assertEquals(actividad.getString(R.string.compartir_en), selector.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("image/jpeg", envio.type)
        assertEquals(uriF, envio.getParcelableExtra(Intent.EXTRA_STREAM))
        // Otra app solo puede leer la imagen por un content://, nunca por un file://.
        assertEquals(ContentResolver.SCHEME_CONTENT, uriF!!.scheme)
    }

    @Test
    fun cerrarVuelveAlMenu() {
        // Closing must restore the menu, hide the panel and the close button, drop the image and
        // disable sharing again.
        crear(R.id.botonCreaQR, "cerrar")
        actividad.pulsar(R.id.cerrar)
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.menuPrincipal).visibility)
        assertEquals(View.GONE, actividad.findViewById<View>(R.id.crearCodigos).visibility)
        assertEquals(View.GONE, actividad.findViewById<View>(R.id.cerrar).visibility)
        assertNull(actividad.findViewById<ImageView>(R.id.pantallaCodigo).drawable)
        assertCompartirActivo(false)
    }
}
