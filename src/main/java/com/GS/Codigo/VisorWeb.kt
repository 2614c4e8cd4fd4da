/*
 * Shows the address held in web inside a WebView, with a progress bar that appears while a page
 * loads and hides once it finishes, plus a button that triggers the activity's back action.
 */
package com.GS.Codigo

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

class VisorWeb : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_visor_web)
    findViewById<WebView>(R.id.webView).loadUrl(web)

    // The custom client toggles the progress bar on every page start and finish, including
    // redirects and links followed inside the view.
    findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        super.onPageStarted(view, url, favicon)
      }

      override fun onPageFinished(view: WebView?, url: String?) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        super.onPageFinished(view, url)
      }
    }
    // This goes through the activity's back handling, not the WebView's own page history.
    findViewById<Button>(R.id.botonatras).setOnClickListener() {
      this.onBackPressed()
    }
  }
}
