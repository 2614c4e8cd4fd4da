// Stand-in del servicio de consentimiento (com.google.android.ump), que aquí no se reconstruye: solo
// lo que llama MainActivity. Un estado desconocido pasa a REQUIRED; cerrar el formulario de relleno lo
// deja en OBTAINED. El estado se guarda en el dispositivo y dura hasta el siguiente arranque. Como el
// servicio real, responde después, desde el hilo principal.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

private val principal = Handler(Looper.getMainLooper())

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

class FormError

class ConsentInformation internal constructor(private val datos: SharedPreferences) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    var consentStatus: Int
        get() = datos.getInt("consentStatus", ConsentStatus.UNKNOWN)
        internal set(estado) = datos.edit().putInt("consentStatus", estado).apply()

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        principal.post {
            if (consentStatus == ConsentStatus.UNKNOWN) consentStatus = ConsentStatus.REQUIRED
            onSuccess.onConsentInfoUpdateSuccess()
        }
    }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(formError: FormError?) }
}

/** El formulario de relleno: un diálogo con un botón; al cerrarse el consentimiento queda obtenido. */
class ConsentForm internal constructor(private val informacion: ConsentInformation) {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setMessage("Formulario de consentimiento")
            .setPositiveButton("Cerrar", null)
            .setOnDismissListener {
                informacion.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
                listener.onConsentFormDismissed(null)
            }
            .show()
    }

    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(formError: FormError?) }
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) =
        ConsentInformation(context.getSharedPreferences("ump", Context.MODE_PRIVATE))

    fun loadConsentForm(context: Context, onSuccess: OnConsentFormLoadSuccessListener, onFailure: OnConsentFormLoadFailureListener) {
        principal.post { onSuccess.onConsentFormLoadSuccess(ConsentForm(getConsentInformation(context))) }
    }

    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(consentForm: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(formError: FormError?) }
}
