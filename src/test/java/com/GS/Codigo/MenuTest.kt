/*
 * Checks the consent flow and the options menu of MainActivity. The consent form comes from the
 * UMP stub, which keeps its status in SharedPreferences. Because of that, the first launch shows
 * the form and a later launch in the same test does not. The menu is opened through dialogoApp and
 * each option is checked in turn: privacy policy, share, reopening consent, close and exit.
 * Separate tests cover pressing consent before the form loads, and the rate of interstitials
 * counted through ShadowDialog.
 */
package com.GS.Codigo

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private fun cerrarConsentimiento() {
        // The positive button has no listener, so AlertDialog simply dismisses. The stub's dismiss
        // listener then sets OBTAINED, and idling runs anything the app posts in response.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pideConsentimientoSoloHastaObtenerlo() {
        arrancar()
        val formulario = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(formulario.isShowing)
        cerrarConsentimiento()
        assertFalse(formulario.isShowing)
        // The second launch reads OBTAINED from the stored status, so no new form is shown and the
        // latest AlertDialog is still the first one.
        arrancar()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === formulario)
    }

    @Test
    fun lasOpcionesDelMenu() {
        val actividad = arrancar()
        cerrarConsentimiento()
        // abrir reopens the menu before every option, because each option closes it. It also
        // checks the menu layout: options visible, yes/no buttons hidden, remove-ads offered while
        // there is no purchase.
        fun abrir(): View {
            actividad.pulsar(R.id.botonMenu)
            val vista = dialogoApp().window!!.decorView
            assertEquals(View.VISIBLE, vista.findViewById<View>(R.id.contenedorMenu).visibility)
            assertEquals(View.GONE, vista.findViewById<View>(R.id.contenedorBotones).visibility)
            assertEquals(View.VISIBLE, vista.findViewById<View>(R.id.botonElimiAds).visibility)
            return vista
        }

        actividad.pulsar(R.id.politicasPrivacidad, abrir())
        assertFalse(dialogoApp().isShowing)
        assertEquals(VisorWeb::class.java.name, shadowOf(actividad).nextStartedActivity.component!!.className)
        assertTrue(web.startsWith("https://"))

        actividad.pulsar(R.id.compartir, abrir())
        val envio = shadowOf(actividad).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", envio.type)
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.GS.Codigo"))

        val formulario = ShadowAlertDialog.getLatestAlertDialog()
        // Even with consent already obtained, this button must show a new consent form instead of
        // reusing the old one.
        actividad.pulsar(R.id.botonConsentimiento, abrir())
        assertNotSame(formulario, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        cerrarConsentimiento()

        actividad.pulsar(R.id.botonCerrarMenu, abrir())
        assertFalse(dialogoApp().isShowing)

        actividad.pulsar(R.id.salir_app, abrir())
        assertTrue(actividad.isFinishing)
    }

    @Test
    fun consentimientoPedidoAntesDeCargarseElFormulario() {
        // El servicio de consentimiento aún no ha respondido: no hay formulario cargado.
        val actividad = Robolectric.buildActivity(MainActivity::class.java).create().get()
        actividad.findViewById<View>(R.id.botonMenu).performClick()
        dialogoApp().findViewById<View>(R.id.botonConsentimiento).performClick()
        assertFalse(dialogoApp().isShowing)
    }

    @Test
    fun unIntersticialCadaCuartaAccion() {
        val actividad = arrancar()
        val anteriores = ShadowDialog.getShownDialogs().size
        // Five creation and close presses in a row.
        val acciones = listOf(R.id.botonCreaQR, R.id.cerrar, R.id.botonCreaBarr, R.id.cerrar, R.id.botonCreaQR)
        val mostrados = acciones.map {
            actividad.pulsar(it)
            ShadowDialog.getShownDialogs().size - anteriores
        }
        // The expected counts mean one new dialog at the first press and the next only at the
        // fifth, that is one every four actions counting from the first.
        assertEquals(listOf(1, 1, 1, 1, 2), mostrados)
    }
}
