/*
 * Shows one web page in a WebView under a title image chosen by page type and language. It accepts
 * two launch formats. When the "type" extra is "new", the "title", "lang" and "url" extras choose
 * the images, and the URL is loaded as given with no network check. Otherwise the "url" extra gets
 * a language query parameter from the device locale and is loaded only when a network is
 * available. Links outside http and https go to other apps as in the tabbed about screen, but mail
 * links carry no body text.
 */
package kr.co.sysavan.sspabout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import java.util.Locale

open class AboutParentActivity : Activity() {
	/**
	 * Last URL given to the WebView, including any appended language parameter. It stays empty
	 * when no URL is found.
	 */
	private var url = ""
	/**
	 * Only NOTICE, PRIVACY and TERMS are ever assigned here. applyImages shows the notice image
	 * for TO_PARENT and HELP.
	 */
	private var pageType = PageType.TO_PARENT
	enum class PageType {
		TO_PARENT, HELP, NOTICE, PRIVACY, TERMS
	}

	private fun isNetworkAvailable(): Boolean {
		val connMan = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val teleMan = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		val network = connMan.activeNetworkInfo ?: return false
		val type = network.type
		val sub = network.subtype
		return type == ConnectivityManager.TYPE_WIFI ||
				type == ConnectivityManager.TYPE_MOBILE && sub != TelephonyManager.NETWORK_TYPE_UNKNOWN
	}

	/**
	 * Korean images are chosen only when lang equals "ko" exactly, so "ko-KR" gets the other set.
	 * The header and close images are set either way.
	 */
	private fun applyImages(type: PageType, lang: String) {
		var resId = Drawables.parentNoticeKo
		if (lang == "ko") {
			when (type) {
				PageType.NOTICE -> resId = Drawables.parentNoticeKo
				PageType.PRIVACY -> resId = Drawables.parentPrivacyKo
				PageType.TERMS -> resId = Drawables.parentTermsKo
				else ->           resId = Drawables.parentNoticeKo
			}
		} else {
			when (type) {
				PageType.NOTICE -> resId = Drawables.parentNotice
				PageType.PRIVACY -> resId = Drawables.parentPrivacy
				PageType.TERMS -> resId = Drawables.parentTerms
				else ->           resId = Drawables.parentNotice
			}
		}
		(findViewById<View>(Ids.titleImage) as ImageView).setImageResource(resId)
		(findViewById<View>(Ids.headerImage) as ImageView).setImageResource(Drawables.headerImage)
		(findViewById<View>(Ids.closeButton) as ImageView).setImageResource(Drawables.closeButton)
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(Layouts.activityAboutParent)
		val webView = findViewById<View>(Ids.webView) as WebView
		webView.webViewClient = ParentWebViewClient()
		run {
			val webSetting = webView.settings
			webSetting.javaScriptEnabled = true
			webSetting.loadWithOverviewMode = true
			webSetting.useWideViewPort = true
			webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
		}
		run {
			val intent = intent ?: return@run
			val newVersionLogic = intent.getStringExtra("type") == "new"
			if (newVersionLogic) {
				val title = intent.getStringExtra("title")
				// Any title other than "privacy" or "terms", including a missing one, gives
				// NOTICE.
				pageType = when (title) {
					"privacy" -> PageType.PRIVACY
					"terms" -> PageType.TERMS
					else ->        PageType.NOTICE
				}
				val lang = intent.getStringExtra("lang") ?: Locale.getDefault().language
				// Images are applied before the URL check, so the title shows even when no URL
				// follows.
				applyImages(pageType, lang)
				val url = intent.getStringExtra("url") ?: return@run
				this@AboutParentActivity.url = url
				webView.loadUrl(url)
			} else {
				val bundle = intent.extras ?: return@run
				// This path never calls applyImages, and when offline nothing is loaded.
				if (!isNetworkAvailable()) {
					Toast.makeText(this@AboutParentActivity, getString(Strings.networkUnavailable), Toast.LENGTH_LONG).show()
					return@run
				}
				val url = bundle.getString("url") ?: return@run
				this@AboutParentActivity.url = url
				val lang = Locale.getDefault().language
				if (this@AboutParentActivity.url.contains("?")) {
					if (!this@AboutParentActivity.url.contains("language=")) {
						this@AboutParentActivity.url += "&language=$lang"
					}
				} else {
					this@AboutParentActivity.url += "?language=$lang"
				}
				webView.loadUrl(this@AboutParentActivity.url)
			}
		}
		findViewById<View>(Ids.closeButton)!!.setOnClickListener { finish() }
	}

	override fun onDestroy() {
		val webView: WebView? = findViewById(Ids.webView)
		webView?.destroy()
		super.onDestroy()
	}

	override fun onPause() {
		val webView: WebView? = findViewById(Ids.webView)
		if (webView != null) {
			webView.pauseTimers()
		}
		super.onPause()
	}

	override fun onResume() {
		val webView: WebView? = findViewById(Ids.webView)
		if (webView != null) {
			webView.resumeTimers()
		}
		super.onResume()
	}

	private inner class ParentWebViewClient : WebViewClient() {
		/**
		 * Same routing as ActivityWebViewClient, but the mailto intent gets no extra text.
		 */
		override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				intent.addCategory(Intent.CATEGORY_BROWSABLE)
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
				when {
					url.startsWith("sms:") -> {
						startIfHandled(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
						return true
					}
					url.startsWith("tel:") -> {
						startIfHandled(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
						return true
					}
					url.startsWith("mailto:") -> {
						startIfHandled(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
						return true
					}
					else -> {
						try {
							startActivity(intent)
							return true
						} catch (ignored: ActivityNotFoundException) {
						}
					}
				}
			}
			// not handled url
			return false
		}
	}
}
