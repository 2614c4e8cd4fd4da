// Arranque de la app bajo Robolectric; no es una prueba (mvn test no lo corre). Lanza la actividad que
// el manifiesto declara como LAUNCHER, como hace Android, y guarda lo que muestra su ventana en
// target/arranque.png.
package com.GS.Codigo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @Test
    fun arrancar() {
        val contexto = RuntimeEnvironment.getApplication()
        val intent = contexto.packageManager.getLaunchIntentForPackage(contexto.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(intent.component!!.className) as Class<Activity>
        val ventana = Robolectric.buildActivity(clase, intent).setup().get().window.decorView
        val metricas = contexto.resources.displayMetrics
        ventana.measure(MeasureSpec.makeMeasureSpec(metricas.widthPixels, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(metricas.heightPixels, MeasureSpec.EXACTLY))
        ventana.layout(0, 0, metricas.widthPixels, metricas.heightPixels)
        val imagen = Bitmap.createBitmap(metricas.widthPixels, metricas.heightPixels, Bitmap.Config.ARGB_8888)
        ventana.draw(Canvas(imagen))
        File("target/arranque.png").outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
