/*
 * Checks the remove-ads subscription end to end against the billing stub. The app's flag
 * estadoSucripcion in the mykey preferences is expected to be true without a purchase and false
 * after one. With no purchase, the offer shows its price and neither button changes anything.
 * After a purchase forced through comprarEnProximoFlujo, the purchase must be acknowledged, and
 * the next launch must hide the banner and the remove-ads option.
 */
package com.GS.Codigo

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SuscripcionTest {
    private val contexto = RuntimeEnvironment.getApplication()
    private val preferencias = contexto.getSharedPreferences("mykey", Context.MODE_PRIVATE)

    /** Abre la oferta de quitar anuncios desde el menú y devuelve su vista. */
    private fun oferta(actividad: MainActivity): View {
        actividad.pulsar(R.id.botonMenu)
        actividad.pulsar(R.id.botonElimiAds, dialogoApp().window!!.decorView)
        return dialogoApp().window!!.decorView
    }

    @Test
    fun sinCompraLaOfertaNoCambiaNada() {
        val actividad = arrancar()
        assertTrue(preferencias.getBoolean("estadoSucripcion", false))
        val vista = oferta(actividad)
        assertEquals(View.VISIBLE, vista.findViewById<View>(R.id.contenedorTitulos).visibility)
        assertEquals(View.GONE, vista.findViewById<View>(R.id.contenedorMenu).visibility)
        val texto = vista.findViewById<TextView>(R.id.textoSuscripcion).text.toString()
        // The middle part must contain a digit. That digit comes from the price the billing stub
        // returns for each product.
        assertTrue(texto.matches(Regex("${actividad.getString(R.string.titulo_suscripcion1)} .*\\d.* ${actividad.getString(R.string.titulo_suscripcion2)}")))
        actividad.pulsar(R.id.botonNo, vista)
        assertFalse(dialogoApp().isShowing)
        // Without comprarEnProximoFlujo the stub ends the flow with USER_CANCELED, so the flag
        // stays true and the next launch still shows the banner.
        actividad.pulsar(R.id.botonSi, oferta(actividad))
        assertTrue(preferencias.getBoolean("estadoSucripcion", false))
        assertEquals(View.VISIBLE, arrancar().findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun laCompraQuitaLosAnunciosDesdeElSiguienteArranque() {
        // This must run before arrancar so that the billing stub's stored flag is already set when
        // the flow is launched.
        BillingClient.comprarEnProximoFlujo(contexto)
        val actividad = arrancar()
        actividad.pulsar(R.id.botonSi, oferta(actividad))
        assertFalse(preferencias.getBoolean("estadoSucripcion", true))
        var compras: List<Purchase> = emptyList()
        // A separate client reads the same stored purchases. single() fails unless exactly one
        // exists, and it must already be acknowledged by the app.
        BillingClient.newBuilder(contexto).setListener { _, _ -> }.build().queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, lista -> compras = lista }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(compras.single().isAcknowledged)

        val siguiente = arrancar()
        assertEquals(View.GONE, siguiente.findViewById<View>(R.id.adView).visibility)
        val dialogos = ShadowDialog.getShownDialogs().size
        siguiente.pulsar(R.id.botonMenu)
        // Opening the menu must show exactly one new dialog, so no interstitial or offer comes
        // with it.
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size)
        assertEquals(View.GONE, dialogoApp().window!!.decorView.findViewById<View>(R.id.botonElimiAds).visibility)
    }

    @Test
    fun ofertaAceptadaAntesDeResponderLaFacturacion() {
        // Proceso nuevo y la facturación aún no ha respondido: no hay suscripción que comprar.
        Class.forName("com.GS.Codigo.MainActivityKt").getDeclaredField("suscripcion").apply { isAccessible = true }.set(null, null)
        val actividad = Robolectric.buildActivity(MainActivity::class.java).create().get()
        actividad.findViewById<View>(R.id.botonMenu).performClick()
        dialogoApp().findViewById<View>(R.id.botonElimiAds).performClick()
        dialogoApp().findViewById<View>(R.id.botonSi).performClick()
        assertFalse(dialogoApp().isShowing)
    }
}
