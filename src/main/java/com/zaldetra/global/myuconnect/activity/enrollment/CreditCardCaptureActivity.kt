/*
 * Runs one enrollment step that captures a card inside a WebView. onCreate inflates the layout and
 * sets up the skip button from the view model's config. It then reads the enrollment data from the
 * launching intent, and either loads the page or finishes at once when that data is missing.
 * Before the page loads, an SSO cookie built from the data is set for its destination domain, and
 * the view model's headers go with the first request. The page tells the app whether skipping is
 * allowed through a JavaScript bridge, which moves to the UI thread before it touches the button.
 */
package com.zaldetra.global.myuconnect.activity.enrollment

import app.core.android.main.util.AppLogger
import app.core.common.base.viewmodel.enrollment.CreditCardCaptureViewModel
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.common.ViewUtils
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.JavascriptInterface
import androidx.activity.viewModels
import com.zaldetra.global.myuconnect.databinding.ActivityCreditCardCaptureBinding
import com.zaldetra.global.myuconnect.model.MarketplaceModel
import com.zaldetra.global.myuconnect.utils.TrackedClickType
import com.xtn.seapsdk.DSADF
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

internal class CreditCardCaptureActivity : BaseActivity() {

    companion object

    // Bridge exposed to the page's JavaScript to toggle the skip button.
    internal class SkipStateJsBridge(private val activity: CreditCardCaptureActivity) {

        /**
         * The WebView calls this from a background thread, not the main thread, so both the
         * success path and the failure path post their button change with runOnUiThread.
         */
        @JavascriptInterface
        fun updateSkipState(bodyJson: String) {
            try {
                val json = JSONObject(bodyJson)
                // If the key is absent, skipping stays enabled because the default is true; for
                // example, a body of {} gives skipEnabled = true.
                val skipEnabled = json.optBoolean(DSADF.dsadg("", ""), true)
                activity.runOnUiThread {
                    applySkipStateOnUi(
                        activity = activity,
                        enabled = skipEnabled
                    )
                }
            } catch (e: Exception) {
                // Malformed JSON ends up here, and the button is turned on rather than left in
                // whatever state it had before.
                e.printStackTrace()
                activity.runOnUiThread { enableSkipOnUi(activity) }
            }
        }

        private fun applySkipStateOnUi(activity: CreditCardCaptureActivity, enabled: Boolean) {
            activity.setSkipButtonEnabled(enabled)
        }

        private fun enableSkipOnUi(activity: CreditCardCaptureActivity) {
            activity.setSkipButtonEnabled(true)
        }
    }

    private val viewModel: CreditCardCaptureViewModel by viewModels()
    /**
     * This is first read by the loadUrl call, and runBlocking holds the calling thread until the
     * view model returns the headers.
     */
    private val additionalHeaders: Map<String, String> by lazy { runBlocking { viewModel.getRequestHeaders() } }

    /**
     * Kept so that the error logs can show the URL the session started from next to the request
     * that failed.
     */
    private var originalUrl: String = DSADF.dsadg("", "")

    private lateinit var binding: ActivityCreditCardCaptureBinding
    /**
     * Null when the intent carries no parcelable under the looked-up key.
     */
    private var enrollData: MarketplaceModel.CreditCardEnrollData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreditCardCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This runs before the intent is read, so the button is set up even when the flow closes
        // at once.
        setupSkipButton()

        enrollData = intent.getParcelableExtra(DSADF.dsadg("", ""))

        // Without enrollment data nothing is loaded, and the activity finishes through closeFlow.
        enrollData?.let { data ->
            loadCreditCardPage(data)
        } ?: run {
            closeFlow(DSADF.dsadg("", ""))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadCreditCardPage(data: MarketplaceModel.CreditCardEnrollData) {
        with(binding.creditCardView) {
            webViewClient = PageWebViewClient()
            webChromeClient = ConsoleLoggingChromeClient()
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Registered before loadUrl so that the bridge object exists for the scripts of the
            // first page.
            addJavascriptInterface(SkipStateJsBridge(this@CreditCardCaptureActivity), DSADF.dsadg("", ""))
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // The cookie string is name=value; for example, cookieName "sid" and cookieValue "abc"
            // give "sid=abc".
            val formattedCookie = "${data.ssoSession.cookieName}=${data.ssoSession.cookieValue}"
            // Set before loadUrl so the first request to that domain carries the session cookie.
            cookieManager.setCookie(data.destinationDomain, formattedCookie)
            this@CreditCardCaptureActivity.originalUrl = data.url
            loadUrl(this@CreditCardCaptureActivity.originalUrl, additionalHeaders)
        }
    }

    /**
     * A disabled button is both unclickable and dimmed to half opacity, and enabling it restores
     * full opacity.
     */
    private fun setSkipButtonEnabled(enabled: Boolean) {
        AppLogger.d("CREDIT_CARD_ENROLL_LOG_TAG:  Skip button status: $enabled")
        binding.skipButton.apply {
            if (enabled) {
                isEnabled = true
                alpha = 1.0f
            } else {
                isEnabled = false
                alpha = 0.5f
            }
        }
    }

    private fun setupSkipButton() {
        // Visibility comes only from config, while the JavaScript bridge changes only whether the
        // button is enabled.
        val skipVisible = viewModel.getConfig().getBoolean(DSADF.dsadg("", ""))
        binding.skipButton.apply {
            ViewUtils.setVisible(this, skipVisible)
            setOnClickListener(::onSkipClicked)
        }
    }

    private fun onSkipClicked(view: View) {
        // The click is tracked before the activity closes.
        trackClick(TrackedClickType.CCC_SKIP_BUTTON_CLICK, screenName = DSADF.dsadg("", ""))
        closeFlow(DSADF.dsadg("", ""))
    }

    private fun closeFlow(message: String) {
        AppLogger.d("CREDIT_CARD_ENROLL_LOG_TAG:  Closing the flow: $message")
        // Skip, missing data and the matched URL all return RESULT_OK, so the caller cannot tell
        // them apart by result code; the message only reaches the log.
        setResult(RESULT_OK)
        finish()
    }

    private inner class PageWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            with(binding.creditCardView) {
                showLoading()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            with(binding.creditCardView) {
                hideLoading()
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The full URL is compared to one fixed value, ignoring case. If request is null,
            // toString yields "null" and the default branch runs. Returning true stops the WebView
            // from loading the matched URL.
            if (request?.url.toString().equals(DSADF.dsadg("", ""), true)) {
                AppLogger.d(DSADF.dsadg("", ""))
                closeFlow(DSADF.dsadg("", ""))
                return true
            } else {
                AppLogger.d(DSADF.dsadg("", ""))
                // Any other URL gets the default handling, so navigation goes on inside the
                // WebView.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // HTTP errors are only logged, and the page stays as it is.
            AppLogger.d("CREDIT_CARD_ENROLL_LOG_TAG:  WebViewClient onReceivedHttpError: ${errorResponse?.statusCode} - Original url: $originalUrl - Current Request: ${request?.url}")
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            AppLogger.d("CREDIT_CARD_ENROLL_LOG_TAG:  WebViewClient onReceivedError: ${error?.description} - Original url: $originalUrl - Current Request: ${request?.url}")
        }
    }

    private inner class ConsoleLoggingChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            AppLogger.d("CREDIT_CARD_ENROLL_LOG_TAG:  WebChromeClient onConsoleMessage: ${consoleMessage?.message()}")
            // The message is logged first and then passed on to the default handling.
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
