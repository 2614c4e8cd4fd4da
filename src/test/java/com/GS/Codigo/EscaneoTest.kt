/*
 * Exercises scanning without a camera. escanear presses the scan and convert buttons, checks the
 * startActivityForResult request aimed at zxing's CaptureActivity, and then feeds back a result as
 * the scanner would. The tests then check the outcome: plain text is shown and becomes shareable,
 * a URL is handed to VisorWeb through the top-level web value, and a cancel shows a toast. The
 * last test builds VisorWeb on its own and drives its WebViewClient by hand.
 */
package com.GS.Codigo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EscaneoTest {
    private val actividad = arrancar()

    /** Abre el escáner y devuelve lo que la cámara, que aquí no existe, habría leído. */
    private fun escanear(contenido: String?) {
        actividad.pulsar(R.id.botonScan)
        actividad.pulsar(R.id.botonConvertir)
        // The request must use IntentIntegrator.REQUEST_CODE, or the activity would not recognise
        // the returned result as a scan.
        val pedido = shadowOf(actividad).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, pedido.requestCode)
        assertEquals(CaptureActivity::class.java.name, pedido.intent.component!!.className)
        assertEquals(actividad.getString(R.string.info_escan), pedido.intent.getStringExtra("PROMPT_MESSAGE"))
        if (contenido == null) {
            // A cancelled scan returns RESULT_CANCELED with no data intent.
            shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null)
        } else {
            // SCAN_RESULT is the extra from which zxing's IntentIntegrator.parseActivityResult
            // takes the scanned text.
            shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contenido))
        }
    }

    private fun compartirActivo() = actividad.findViewById<Button>(R.id.botonCompartcode).isEnabled

    @Test
    fun muestraElTextoEscaneado() {
        escanear("texto leído")
        assertEquals("texto leído", actividad.findViewById<TextView>(R.id.textResult).text.toString())
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.textResult).visibility)
        assertTrue(compartirActivo())
    }

    @Test
    fun comparteElTextoEscaneado() {
        escanear("para compartir")
        actividad.pulsar(R.id.botonCompartcode)
        val selector = shadowOf(actividad).nextStartedActivity
        assertEquals(actividad.getString(R.string.compartir_en), selector.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val envio = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("text/plain", envio.type)
        assertEquals("para compartir", envio.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun unaUrlSeAbreEnElVisor() {
        // A URL result must open VisorWeb and store the address in web, leaving sharing disabled.
        escanear("https://ejemplo.example/pagina")
        val abierta = shadowOf(actividad).nextStartedActivity
        assertEquals(VisorWeb::class.java.name, abierta.component!!.className)
        assertEquals("https://ejemplo.example/pagina", web)
        assertFalse(compartirActivo())
    }

    @Test
    fun escaneoCancelado() {
        // The cancel path must show the cancelado toast and keep sharing off.
        escanear(null)
        assertEquals(actividad.getString(R.string.cancelado), ShadowToast.getTextOfLatestToast())
        assertFalse(compartirActivo())
    }

    @Test
    fun elVisorCargaLaPaginaYVuelveAtras() {
        // web is set before the viewer is built, because the test expects the viewer to load
        // exactly this value.
        web = "https://ejemplo.example/"
        val visor = Robolectric.buildActivity(VisorWeb::class.java).setup().get()
        val pagina = visor.findViewById<WebView>(R.id.webView)
        val progreso = visor.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(web, shadowOf(pagina).lastLoadedUrl)
        // Robolectric's WebView records the loaded URL without fetching it, so the test calls the
        // client's page callbacks itself to watch the progress bar appear and hide.
        val cliente = shadowOf(pagina).webViewClient
        cliente.onPageStarted(pagina, web, null)
        assertEquals(View.VISIBLE, progreso.visibility)
        cliente.onPageFinished(pagina, web)
        assertEquals(View.GONE, progreso.visibility)
        visor.findViewById<Button>(R.id.botonatras).performClick()
        assertTrue(visor.isFinishing)
    }
}
