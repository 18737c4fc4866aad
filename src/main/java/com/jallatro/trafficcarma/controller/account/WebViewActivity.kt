/*
 * Builds a URL from application properties and shows it in a WebView with a toolbar and a loading
 * spinner. Subclasses assign the lateinit views, service, properties, property key and title, then
 * call setUp. setUp configures the toolbar and WebView and builds fullUrl, and onResume loads that
 * URL. setUp has to run before the first onResume, or nothing loads until a later resume.
 */
package com.jallatro.trafficcarma.controller.account

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jallatro.trafficcarma.service.TrafficCarmaService
import com.jallatro.trafficcarma.ui.ActivitySpinner
import com.jallatro.trafficcarma.util.ApplicationProperties

open class WebViewActivity : AppCompatActivity() {

    protected lateinit var service: TrafficCarmaService
    protected lateinit var properties: ApplicationProperties
    val google_doc = "https://drive.google.com/viewerng/viewer?embedded=true&url="

    protected lateinit var webview_property: String
    protected lateinit var webview_title: String
    /**
     * When true, the path property is used as a format string and gets the current access token as
     * its argument.
     */
    var add_token_to_url = false

    private lateinit var fullUrl: String
    protected lateinit var webView: WebView
    protected lateinit var toolbar: Toolbar
    protected lateinit var activitySpinner: ActivitySpinner

    protected fun setUp() {
        //Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Title
        if (webview_title != null) supportActionBar?.setTitle(webview_title)

        //Start loading spinner
        activitySpinner.show()

        //Enable javascript
        webView.settings.javaScriptEnabled = true

        //WebViewClient
        webView.webViewClient = WebViewClient()

        //Set URL to load
        val path = properties.getProperty(webview_property)

        // If either property is missing, fullUrl stays uninitialized, the spinner keeps showing
        // and onResume loads nothing.
        if (path != null) {
            val baseUrl = properties.getProperty("trafficCarmaApiBaseUrl")

            if (baseUrl != null) {
                fullUrl = if (add_token_to_url) {
                    // For example, base "B/" and path "doc?t=%s" give "B/doc?t=" followed by the
                    // token.
                    baseUrl + java.lang.String.format(
                        path,
                        service.accessToken.accessToken
                    )
                } else {
                    baseUrl + path
                }

                //Stop loading spinner
                activitySpinner.hide()
            }
        }

    }

    protected fun backButton() {
        this.finish()
    }

    override fun onResume() {
        super.onResume()
        // Both checks avoid reading an uninitialized property when setUp never ran or found no
        // URL; when they pass, the page is loaded again on every resume.
        if (this::webView.isInitialized && this::fullUrl.isInitialized) {

            //Stop loading spinner
            activitySpinner.hide()

            //Set webView
            webView.loadUrl(fullUrl)
        }
    }
}
