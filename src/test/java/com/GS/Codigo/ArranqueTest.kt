package com.GS.Codigo

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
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
        assertNotNull("el banner se cargó", banner.background)
    }
}
