// Stand-in de la facturación de Google Play (com.android.billingclient.api), que aquí no se
// reconstruye: solo lo que llama MainActivity. Responde sin pago: no hay compras y el flujo de compra
// termina en USER_CANCELED, salvo que una prueba haya llamado a comprarEnProximoFlujo. Las compras y su
// reconocimiento se guardan en el dispositivo y duran hasta el siguiente arranque. Los productos se
// responden a un precio de relleno. Como el servicio real, responde después, desde el hilo principal.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class Purchase(val skus: ArrayList<String>, val purchaseToken: String, val isAcknowledged: Boolean)

class SkuDetailsParams(val skus: List<String>, val type: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = ""
        fun setSkusList(skusList: List<String>) = apply { skus = skusList }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var skuDetails: SkuDetails
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingClient private constructor(private val datos: SharedPreferences, private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private lateinit var listener: PurchasesUpdatedListener
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * In this stub, enablePendingPurchases does nothing and build() never checks for it. In
         * the real library, build() throws IllegalArgumentException if it was not called.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(almacen(context), listener)
    }

    private val ok = BillingResult(BillingResponseCode.OK)
    private val principal = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        principal.post { listener.onBillingSetupFinished(ok) }
    }

    /** Cerrada la conexión, no llega ninguna respuesta pendiente. */
    fun endConnection() = principal.removeCallbacksAndMessages(null)

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        principal.post { listener.onSkuDetailsResponse(ok, params.skus.map { SkuDetails(it, "1,00 US$") }) }
    }

    /**
     * skuType is ignored here and every stored purchase is returned, unlike the real client, which
     * returns only purchases of the requested type.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        principal.post { listener.onQueryPurchasesResponse(ok, compras()) }
    }

    /**
     * The activity is ignored and no purchase screen is shown. The call always returns OK at once,
     * and the outcome reaches the listener later, unlike the real client, whose return value
     * reports whether the flow could start.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        principal.post {
            if (datos.getBoolean(PROXIMO_FLUJO_COMPRA, false)) {
                val sku = params.skuDetails.sku
                datos.edit().remove(PROXIMO_FLUJO_COMPRA).putString("compra:$sku", "token-$sku").commit()
                listener.onPurchasesUpdated(ok, compras().filter { sku in it.skus })
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return ok
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        principal.post {
            for (compra in compras().filter { it.purchaseToken == params.purchaseToken }) {
                datos.edit().putBoolean("reconocida:${compra.skus[0]}", true).commit()
            }
            listener.onAcknowledgePurchaseResponse(ok)
        }
    }

    private fun compras() = datos.all.keys.filter { it.startsWith("compra:") }.map {
        val sku = it.removePrefix("compra:")
        Purchase(arrayListOf(sku), datos.getString(it, "")!!, datos.getBoolean("reconocida:$sku", false))
    }

    companion object {
        private const val PROXIMO_FLUJO_COMPRA = "proximoFlujoCompra"

        private fun almacen(context: Context) = context.getSharedPreferences("billingclient", Context.MODE_PRIVATE)

        fun newBuilder(context: Context) = Builder(context)

        /** Solo para pruebas: hace que el próximo flujo de compra termine en una compra. */
        fun comprarEnProximoFlujo(context: Context) {
            almacen(context).edit().putBoolean(PROXIMO_FLUJO_COMPRA, true).commit()
        }
    }
}
