package com.GS.Codigo

import android.net.Uri

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.zxing.BarcodeFormat

var texto: String = ""
var ancho: Int = 0
var largo: Int = 0
var formato: Int = 0
var uriF: Uri? = null
var formato1 = BarcodeFormat.QR_CODE
var tipocompartir: String = ""
var textoCoparte: String = ""
private lateinit var suscripcion: SkuDetails
lateinit var billingClient: BillingClient
private var ads: Boolean = false
private var precio: String = ""
private const val nombSuscripcion = "suscripcion_codigo"
/**
 * Top-level so VisorWeb can read it. Set it before that activity starts, since the page is loaded
 * from it only once, in onCreate.
 */
var web: String = ""
private var tipoDialogo: Int = 0
