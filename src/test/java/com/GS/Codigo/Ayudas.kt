package com.GS.Codigo

import android.app.Dialog
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Lanza MainActivity y deja que respondan los servicios (consentimiento, facturación, anuncios). */
fun arrancar(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Pulsa la vista como lo haría el usuario y deja correr lo que quede pendiente en el hilo principal. */
fun MainActivity.pulsar(id: Int, vista: View = window.decorView) {
    vista.findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** El último diálogo de la app mostrado (plantilla_dialogos). */
fun dialogoApp(): Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.contenedorMenu) != null }
