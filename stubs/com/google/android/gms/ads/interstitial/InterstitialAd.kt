// Stand-in del anuncio intersticial (com.google.android.gms.ads.interstitial), que aquí no se
// reconstruye: cada carga responde después, desde el hilo principal, con un anuncio cargado, que se
// muestra como una pantalla de relleno.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Pantalla completa negra con la palabra "Anuncio"; al tocarla se cierra. */
    fun show(activity: Activity) {
        val pantalla = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        pantalla.setContentView(TextView(activity).apply {
            text = "Anuncio"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener { pantalla.dismiss() }
        })
        pantalla.setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
        pantalla.show()
        fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
