/*
 * Launches MainActivity under Robolectric and checks the start screen: the main menu is visible,
 * the code-creation panel is hidden and the banner is shown with a background. It also checks that
 * the menu is still visible after the activity is saved and recreated.
 */
package com.GS.Codigo

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    @Test
    fun muestraElMenuPrincipalYElBanner() {
        val actividad = arrancar()
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.menuPrincipal).visibility)
        assertEquals(View.GONE, actividad.findViewById<View>(R.id.crearCodigos).visibility)
        val banner = actividad.findViewById<View>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        // In the ads stub, loadAd paints the banner grey, so a non-null background is how the test
        // sees that a load was requested, not just that the view was inflated.
        assertNotNull("el banner se cargó", banner.background)
    }

    @Test
    fun sigueTrasGirarLaPantalla() {
        // Girar la pantalla guarda el estado de la actividad y la crea de nuevo.
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.menuPrincipal).visibility)
    }
}
