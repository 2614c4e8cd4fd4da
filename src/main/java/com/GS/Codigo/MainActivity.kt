/*
 * Runs one screen that turns typed text into a QR or Codabar image, scans codes through the ZXing
 * IntentIntegrator, and shares the results. It also drives a banner and interstitial ads, a
 * consent form and a subscription that turns ads off. Top-level variables carry state between the
 * click handlers, the activity result and the billing callbacks: formato picks the create mode,
 * uriF points at the last saved image and web holds the URL that is set before VisorWeb starts. In
 * onCreate the consent update is requested and the billing connection is started; the
 * subscription's details are queried, and then its purchases. The ads flag is read only in
 * onCreate, so a subscription found by a query takes effect on the next launch.
 */
package com.GS.Codigo

import com.android.billingclient.api.SkuDetails

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Text of the last generated code, copied from the input before the input is cleared.
 */
var texto: String = ""
/**
 * Pixel size for the encoder, set by generarQR: 600 by 600 for QR, 700 by 200 for Codabar.
 */
var ancho: Int = 0
var largo: Int = 0
/**
 * Screen mode: 0 creates a QR code, 1 a Codabar code, 2 scans; generarQR acts only on 0 and 1.
 */
var formato: Int = 0
/**
 * FileProvider URI of the saved code image, sent as EXTRA_STREAM by the share button; it stays
 * null until an image has been written.
 */
var uriF: Uri? = null
var formatoCodigo = BarcodeFormat.QR_CODE
/**
 * MIME type and text that compartir puts in its share intent; they must be set before it is
 * called.
 */
var tipocompartir: String = ""
var textoCoparte: String = ""
/**
 * Set only when the details query returns this SKU; flujoCompra checks isInitialized before it
 * reads it.
 */
private lateinit var suscripcion: SkuDetails
lateinit var billingClient: BillingClient
/**
 * True means ads are shown; it is read from preferences in onCreate and defaults to true when
 * nothing has been stored.
 */
private var ads: Boolean = false
/**
 * Localized price from the SKU details; it stays empty until they arrive, and the offer dialog
 * then shows no price.
 */
private var precio: String = ""
private const val nombSuscripcion = "suscripcion_codigo"
/**
 * URL set just before VisorWeb is started, from a scan result or the privacy button.
 */
var web: String = ""
/**
 * Chooses what dialogos shows: 3 is the subscription offer, 5 is the menu, and 0 is set after the
 * offer is answered.
 */
private var tipoDialogo: Int = 0

class MainActivity : AppCompatActivity() {

    private lateinit var preferencias: SharedPreferences

    private lateinit var consentForm: ConsentForm
    private lateinit var consentInformation: ConsentInformation
    /**
     * Set by loadForm when the consent status is NOT_REQUIRED; the menu then hides the consent
     * button.
     */
    private var consentimiento = false
    /**
     * Set when an interstitial fails with the specific message in initAds; loadForm then shows the
     * form again if consent was already obtained.
     */
    private var peticion = false
    /**
     * Marks that the form was shown again because of that failure; the menu then shows a sad icon
     * and the grant-consent text.
     */
    private var triste = false

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * True while a loaded interstitial has not been shown yet; muestraIntesticial checks it before
     * showing.
     */
    private var mostrar = false
    /**
     * Starts at 3, so the first eligible click can show an interstitial at once; after that, three
     * clicks pass between ads.
     */
    private var contador = 3

    private val estadoSuscriccion = "estadoSucripcion"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Realiza la inicialización y petición de consentimiento cada vez que se ejecute la actividad
        preferencias = getSharedPreferences("mykey", Context.MODE_PRIVATE)
        // With the default true, a fresh install shows ads until a purchase query stores false.
        ads = preferencias.getBoolean(estadoSuscriccion, true)
        val parameters = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this).apply {
            // On success the form is loaded; the failure callback does nothing, so no consent form
            // exists in that case.
            requestConsentInfoUpdate(this@MainActivity, parameters, { loadForm() }, { })
        }

        //creo la instancia de billingClient
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {queryPurchases()}
        }
        // A successful purchase makes the listener run queryPurchases, which stores the ad flag
        // and acknowledges the purchase; the library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        //inicio la conexion con la play store
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // SKU details can be queried only once setup reports OK; otherwise suscripcion
                // stays uninitialized and the purchase button does nothing.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    val skuList: MutableList<String> = ArrayList()
                    skuList.add("suscripcion_codigo")
                    val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(SkuType.SUBS)
                    billingClient!!.querySkuDetailsAsync(
                        params.build()
                    ) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingResponseCode.OK && skuDetailsList != null) {
                            for (skuDetails in skuDetailsList) {
                                // Only the matching SKU is kept, and the purchase query runs after
                                // the details are stored, so the price is known before any
                                // purchase is handled.
                                if ("suscripcion_codigo" == skuDetails.sku) {
                                    suscripcion = skuDetails
                                    precio = skuDetails.price
                                    //consulto cada vez que se inicie la app si tiene sucripcion activa
                                    queryPurchases()
                                }
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        //Recojo el evento del click del boton MENU para mostrar los dialogos.
        findViewById<Button>(R.id.botonMenu).setOnClickListener {
            // Setting 5 before dialogos makes the shared dialog layout show the menu section.
            tipoDialogo = 5
            dialogos()
            muestraIntesticial()
        }

        //recojo el evento click del botonCompartcode para compartir código compartir datos con otras aplicaciones.
        findViewById<Button>(R.id.botonCompartcode).setOnClickListener {
            // A visible input means create mode, so the saved image is shared; in scan mode the
            // input is hidden and the scanned text is shared instead.
            if (findViewById<EditText>(R.id.editTexto).visibility==VISIBLE) {
                val shareIntent = Intent()
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriF)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.action = Intent.ACTION_SEND
                startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_en)))
            } else {
                tipocompartir = "text/plain"
                textoCoparte = findViewById<TextView>(R.id.textResult).text.toString()
                compartir()
            }
            muestraIntesticial()
        }

        //Recojo el evento click del boton botonCreaQR para que muestre el menú de creación del código QR
        findViewById<ImageButton>(R.id.botonCreaQR).setOnClickListener {
            findViewById<LinearLayout>(R.id.crearCodigos).visibility = VISIBLE
            findViewById<ConstraintLayout>(R.id.menuPrincipal).visibility = GONE
            findViewById<Button>(R.id.cerrar).visibility = VISIBLE
            // QR mode accepts any text, while barcode mode switches the keyboard to numbers only.
            findViewById<EditText>(R.id.editTexto).inputType = InputType.TYPE_CLASS_TEXT
            findViewById<ImageButton>(R.id.botonConvertir).setImageResource(R.mipmap.codigo_qr)
            findViewById<TextView>(R.id.textViewNobreBoton).setText(R.string.codificar)
            formato = 0
            findViewById<TextView>(R.id.textResult).visibility = GONE
            muestraIntesticial()
        }

        //recojo el eventopor medio del id al clickear el botón para escribir el barras y lo lleva al menu de creacion de código
        findViewById<ImageButton>(R.id.botonCreaBarr).setOnClickListener {
            findViewById<LinearLayout>(R.id.crearCodigos).visibility = VISIBLE
            findViewById<ConstraintLayout>(R.id.menuPrincipal).visibility = GONE
            findViewById<Button>(R.id.cerrar).visibility = VISIBLE
            findViewById<EditText>(R.id.editTexto).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<ImageButton>(R.id.botonConvertir).setImageResource(R.mipmap.codigo_barr)
            formato = 1
            findViewById<TextView>(R.id.textResult).visibility = GONE
            findViewById<TextView>(R.id.textViewNobreBoton).setText(R.string.codificar)
            muestraIntesticial()
        }

        //recojo el eventopor medio del id al clickear el btn para escribir el scan y lo lleva al menu de creación de código
        findViewById<ImageButton>(R.id.botonScan).setOnClickListener {
            findViewById<LinearLayout>(R.id.crearCodigos).visibility = VISIBLE
            findViewById<ConstraintLayout>(R.id.menuPrincipal).visibility = GONE
            findViewById<Button>(R.id.cerrar).visibility = VISIBLE
            // Hiding the input is what switches botonConvertir and the share button into scan
            // behaviour.
            findViewById<EditText>(R.id.editTexto).visibility = GONE
            findViewById<ImageButton>(R.id.botonConvertir).setImageResource(R.mipmap.escaner)
            findViewById<TextView>(R.id.textViewNobreBoton).setText(R.string.scanear)
            formato = 2
            findViewById<TextView>(R.id.textResult).visibility = VISIBLE
            findViewById<ImageView>(R.id.pantallaCodigo).visibility = GONE
        }

        //recojo el evento del btn cerrar que es llevar de vuelta al menu principal desde la creacion del codigo
        findViewById<Button>(R.id.cerrar).setOnClickListener {
            findViewById<LinearLayout>(R.id.crearCodigos).visibility = GONE
            findViewById<ConstraintLayout>(R.id.menuPrincipal).visibility = VISIBLE
            findViewById<Button>(R.id.cerrar).visibility = GONE
            // Restores the input that scan mode hid; the share button is turned off and the image
            // and text are cleared, so old results can't be shared.
            findViewById<EditText>(R.id.editTexto).visibility = View.VISIBLE
            findViewById<Button>(R.id.botonCompartcode)
                .setBackgroundResource(R.mipmap.compartir_off)
            findViewById<Button>(R.id.botonCompartcode).isEnabled = false
            findViewById<ImageView>(R.id.pantallaCodigo).setImageDrawable(null)
            findViewById<TextView>(R.id.textResult).text = ""
            findViewById<TextView>(R.id.textResult).visibility = GONE
            findViewById<ImageView>(R.id.pantallaCodigo).visibility = VISIBLE
            ocultateclado()
            muestraIntesticial()
        }

        //Recojo el evento click del botonConvertir que al oprimirlo convierte a un código qr o barras, o inicia el escaneo.
        findViewById<ImageButton>(R.id.botonConvertir).setOnClickListener {
            // IntentIntegrator starts the scanner for a result, which comes back in
            // onActivityResult.
            if (findViewById<EditText>(R.id.editTexto).visibility==VISIBLE) {generarQR()} else {
                val integrator = IntentIntegrator(this@MainActivity)
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                integrator.setPrompt(getString(R.string.info_escan))
                integrator.setBeepEnabled(true)
                integrator.setCameraId(0)
                integrator.setOrientationLocked(false)
                integrator.setBarcodeImageEnabled(true)
                integrator.initiateScan()
            }
        }

        // The banner and the interstitial load only when ads is true; otherwise the banner is
        // hidden and muestraIntesticial never shows anything.
        if (ads) {
            findViewById<AdView>(R.id.adView).visibility=VISIBLE
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
            initAds()
        } else  findViewById<AdView>(R.id.adView).visibility=GONE

    }

    //cierro la conexion con la play store; la siguiente actividad abre la suya en onCreate
    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    /**
     * Starts an interstitial load; the result arrives in the callbacks, so mInterstitialAd and
     * mostrar change only later.
     */
    private fun initAds() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Only this exact error message starts the consent path; any other failure
                    // just clears the ad reference.
                    if (adError.message == "No ad config.") {
                        peticion = true
                        loadForm()
                    }
                    mInterstitialAd = null
                }
                // A loaded ad clears the consent flags, so the menu goes back to its normal
                // consent button.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mostrar = true
                    peticion = false
                    triste = false
                    mInterstitialAd = interstitialAd
                }
            })
        // Clearing the reference once the ad shows stops the same ad from being shown twice.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                mInterstitialAd = null
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
            override fun onAdDismissedFullScreenContent() {}
        }
    }

    /**
     * Sends plain data through a chooser, using tipocompartir and textoCoparte as set by the
     * caller.
     */
    private fun compartir() {
        val shareIntent = Intent()
        shareIntent.type = tipocompartir
        shareIntent.putExtra(Intent.EXTRA_TEXT, textoCoparte)
        shareIntent.action = Intent.ACTION_SEND
        startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_en)))
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // parseActivityResult returns null for requests that are not the scanner's, and those go
        // to the superclass.
        val scanresult= IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        if (scanresult != null) {
            // Null contents means the scan was cancelled, so sharing is turned off.
            if (scanresult.contents == null) {
                Toast.makeText(this, R.string.cancelado, Toast.LENGTH_LONG).show()
                findViewById<Button>(R.id.botonCompartcode).setBackgroundResource(R.mipmap.compartir_off)
                findViewById<Button>(R.id.botonCompartcode).isEnabled = false
            } else {
                // A valid URL opens in VisorWeb instead of being shown, so the share button stays
                // as it was; other text is shown and can be shared.
                if (URLUtil.isValidUrl(scanresult.contents)) {
                    web = scanresult.contents
                    startActivity(Intent(this, VisorWeb::class.java))
                } else {
                    findViewById<TextView>(R.id.textResult).text = scanresult.contents
                    findViewById<Button>(R.id.botonCompartcode).setBackgroundResource(R.mipmap.compartir)
                    findViewById<Button>(R.id.botonCompartcode).isEnabled = true
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    //metodo que genera el código qr o de barras
    private fun generarQR() {
        val texto = findViewById<EditText>(R.id.editTexto).text
        if (texto.isNotEmpty()) {
            // Mode 2 never gets here because its input is hidden; any other value with text does
            // nothing.
            if (formato == 0) {
                formatoCodigo = BarcodeFormat.QR_CODE
                ancho = 600
                largo = 600
                findViewById<EditText>(R.id.editTexto).inputType = InputType.TYPE_CLASS_TEXT
                tipoCodigo()
            } else {
                if (formato == 1) {
                    // Codabar is drawn wide and short, 700 by 200 pixels.
                    formatoCodigo = BarcodeFormat.CODABAR
                    ancho = 700
                    largo = 200
                    tipoCodigo()
                }
            }
        } else {
            Toast.makeText(this, R.string.escri_algo, Toast.LENGTH_LONG).show()
        }
    }

    //genera la imagen del código y la guarda en un archivo temporal para compartirla
    private fun tipoCodigo() {
        // The text is stored in the top-level variable because the input is cleared a few lines
        // below.
        texto = findViewById<EditText>(R.id.editTexto).text.toString()
        val multiFormatWriter = MultiFormatWriter()
        val bitMatrix = multiFormatWriter.encode(texto, formatoCodigo, ancho, largo)
        val barcodeEncoder = BarcodeEncoder()
        val bitmap = barcodeEncoder.createBitmap(bitMatrix)
        findViewById<ImageView>(R.id.pantallaCodigo).setImageBitmap(bitmap)
        // Sharing is turned on before the file is written; the catch block turns it off again if
        // writing fails.
        findViewById<EditText>(R.id.editTexto).setText("")
        findViewById<Button>(R.id.botonCompartcode).setBackgroundResource(R.mipmap.compartir)
        findViewById<Button>(R.id.botonCompartcode).isEnabled = true

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        try {
            // Each code overwrites the same file, and other apps read it through FileProvider. If
            // writing fails, sharing is turned off again. deleteOnExit removes the file only when
            // the process ends normally.
            val f = File(externalCacheDir, "sharedImage.jpg")
            f.deleteOnExit()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            fo.close()
            // The authority string must match a provider declared in the manifest, or
            // getUriForFile throws.
            uriF=FileProvider.getUriForFile(this, "com.GS.Codigo.fileprovider", f)
        } catch (e: IOException) {
            e.printStackTrace()
            findViewById<Button>(R.id.botonCompartcode).setBackgroundResource(R.mipmap.compartir_off)
            findViewById<Button>(R.id.botonCompartcode).isEnabled = false
        }
    }

    //Crea el AlertDialog que muestra los distintos diálogos de la app.
    private fun dialogos() {
        // One layout holds all dialog sections; its containers are hidden after show and then the
        // one for tipoDialogo is shown again.
        val v = layoutInflater.inflate(R.layout.plantilla_dialogos, null)
        val alert = AlertDialog.Builder(this).setView(v).setCancelable(false).create()

        when {
            // The remove-ads button appears only while ads are on.
            ads -> v.findViewById<Button>(R.id.botonElimiAds).visibility = VISIBLE
            else -> v.findViewById<Button>(R.id.botonElimiAds).visibility = GONE
        }

        v.findViewById<Button>(R.id.botonCerrarMenu).setOnClickListener {
            alert.dismiss()
        }

        v.findViewById<Button>(R.id.politicasPrivacidad).setOnClickListener {
            web = "https://apps.example/p/politica-de-privacidad-de-la-aplicacion.html"
            startActivity(Intent(this, VisorWeb::class.java))
            alert.dismiss()
        }

        v.findViewById<Button>(R.id.compartir).setOnClickListener {
            val shareIntent = Intent()
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.GS.Codigo&hl=es_CO&gl=US")
            shareIntent.action = Intent.ACTION_SEND
            startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_en)))
            alert.dismiss()
        }

        v.findViewById<Button>(R.id.botonElimiAds).setOnClickListener {
            // Dismisses the menu and opens a new dialog from the same layout, showing the
            // subscription offer.
            tipoDialogo = 3
            alert.dismiss()
            dialogos()
        }

        v.findViewById<Button>(R.id.botonConsentimiento).setOnClickListener {
            alert.dismiss()
            // After dismissal, loadForm replaces consentForm. Until a form has loaded (or when the
            // consent update failed) there is none, and the button only closes the menu.
            if (::consentForm.isInitialized) consentForm.show(this) {loadForm()}
        }

        v.findViewById<Button>(R.id.salir_app).setOnClickListener {
            finish()
        }

        v.findViewById<Button>(R.id.botonNo).setOnClickListener {
            alert.dismiss()
            tipoDialogo = 0
        }

        v.findViewById<Button>(R.id.botonSi).setOnClickListener {
            alert.dismiss()
            tipoDialogo = 0
            // The billing flow starts only after the offer dialog closes, and its result comes
            // back through the purchases listener.
            flujoCompra()
        }

        alert.show()
        v.findViewById<LinearLayout>(R.id.contenedorBotones).visibility = GONE
        v.findViewById<LinearLayout>(R.id.contenedorTitulos).visibility = GONE
        v.findViewById<LinearLayout>(R.id.contenedorMenu).visibility = GONE

        // Any value other than 3 or 5 leaves all three containers hidden.
        when (tipoDialogo) {
            3 -> {
                v.findViewById<LinearLayout>(R.id.contenedorBotones).visibility = VISIBLE
                v.findViewById<LinearLayout>(R.id.contenedorTitulos).visibility = VISIBLE
                // The price is placed between two localized strings, so the sentence reads
                // correctly in each language.
                v.findViewById<TextView>(R.id.textoSuscripcion).text = "${getString(R.string.titulo_suscripcion1)} $precio ${getString(R.string.titulo_suscripcion2)}"
            }
            5 -> {
                v.findViewById<LinearLayout>(R.id.contenedorMenu).visibility = VISIBLE
                when {
                    // NOT_REQUIRED hides the consent button entirely; otherwise the sad-icon style
                    // appears only while ads are on and triste is set.
                    consentimiento -> {
                        v.findViewById<Button>(R.id.botonConsentimiento).visibility = GONE
                    }
                    ads && triste -> {
                        v.findViewById<Button>(R.id.botonConsentimiento).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.emoticon_triste, 0, 0, 0)
                        v.findViewById<Button>(R.id.botonConsentimiento).setText(R.string.otorgar_consentimiento)
                    }
                }
            }
        }
    }

    //se consultan las suscripciones compradas
    private fun queryPurchases() {
        // Runs on every launch and after each successful purchase.
        billingClient!!.queryPurchasesAsync(
            BillingClient.SkuType.SUBS
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // True is written first, so without an active subscription ads come back on the
                // next launch; a matching purchase then writes false.
                preferencias.edit().putBoolean(estadoSuscriccion, true).apply()
                for (purchase in list) {
                    if (purchase.skus.contains("suscripcion_codigo")) {
                        //se deben eliminar todos anuncios ya que hay sucrpcion activa.
                        preferencias.edit().putBoolean(estadoSuscriccion, false).apply()
                        procesaCompra(purchase)
                    }
                }
            }
        }
    }

    //se genera el flujo de la compra
    private fun flujoCompra() {
        // Without the subscription's details (billing has not answered) there is no flow to launch.
        if (!::suscripcion.isInitialized) return
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(suscripcion!!).build()
        val responseCode = billingClient!!.launchBillingFlow(this, billingFlowParams).responseCode
    }

    //reconoce las compras hechas
    private fun procesaCompra(purchase: Purchase?) {
        // The acknowledgement result is ignored.
        val acknowledgePurchaseResponseListener =
            AcknowledgePurchaseResponseListener { billingResult: BillingResult -> }
        // Only unacknowledged subscription purchases are sent; Play Billing refunds purchases that
        // are never acknowledged.
        if (purchase != null && purchase.skus.contains("suscripcion_codigo") && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            if (billingClient != null) billingClient!!.acknowledgePurchase(
                acknowledgePurchaseParams,
                acknowledgePurchaseResponseListener
            )
        }
    }

    /**
     * Called from several clicks. For example, after an ad is shown contador is 0; clicks one to
     * three raise it to 3, and the fourth click shows the next ad if one has loaded.
     */
    private fun muestraIntesticial() {
        // Without ads the counter only counts up. With ads but no loaded interstitial, it stays at
        // 3, so the ad shows on the first click after loading.
        if (!ads || contador<3) {
            contador++
        } else {
            if (mostrar) {
                mInterstitialAd?.show(this@MainActivity)
                mostrar = false
                initAds()
                // Reloading at once keeps an ad ready for the next cycle.
                contador=0
            }
        }
    }

    /**
     * Every dismiss callback calls loadForm again, so consentForm always holds a fresh form for
     * the menu button.
     */
    private fun loadForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm: ConsentForm ->
                this.consentForm = consentForm
                when (consentInformation.consentStatus) {
                    // A form is shown by itself only while consent is REQUIRED.
                    ConsentInformation.ConsentStatus.REQUIRED -> consentForm.show(this) {loadForm()}
                }
                when {
                    // After the ad-config failure with consent already obtained, the form is shown
                    // again; peticion is cleared only once it is dismissed.
                    peticion -> {
                        when (consentInformation.consentStatus) {
                            ConsentInformation.ConsentStatus.OBTAINED -> {
                                triste = true
                                consentForm.show(this) {
                                    loadForm()
                                    peticion = false
                                }
                            }
                        }
                    }
                }
            }
        ) { formError: FormError? -> }
        // This reads the status right after the load starts, without waiting for the form
        // callback.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {consentimiento = true}
    }

    /**
     * The keyboard is hidden only while a view has focus, and the window is also told to keep it
     * hidden afterwards.
     */
    private fun AppCompatActivity.ocultateclado() {
        currentFocus?.let { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
            ?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
