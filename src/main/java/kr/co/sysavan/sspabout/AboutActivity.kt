/*
 * Shows web pages in a WebView under a bar of four tabs: recommend, notice, staff and ssbooks.
 * Each tab's URL comes from the launching intent's extras, and the notice tab is selected and
 * loaded first. The layout holds one tab bar for landscape and one for portrait. updateLayout
 * shows the copy that matches the orientation and restores the selection from selectedId, which
 * the shared tab listener keeps current. Links whose scheme is not http or https are passed to
 * other apps through intents, and mail links carry a device report from buildInfo.
 */
package kr.co.sysavan.sspabout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Browser
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import kr.co.sysavan.sspatcher.FileHelper
import kr.co.sysavan.sspatcher.WebLogClient
import java.io.File
import java.util.Locale

class AboutActivity : Activity() {

	/**
	 * Id of the selected tab view. Both tab bar copies use the same four ids, so this names the
	 * tab in whichever copy is shown.
	 */
	private var selectedId: Int = 0
	/**
	 * The tab URLs stay empty unless a network was available in onCreate. A tab with an empty URL
	 * only changes the title image and logs its event, and the current page stays.
	 */
	private var recommendUrl = ""
	private var noticeUrl = ""
	private var staffUrl = ""
	private var ssbooksUrl = ""

	/**
	 * True for an active Wi-Fi network, or for a mobile one whose subtype is known. False when
	 * there is no active network or it is of any other type.
	 */
	private fun isNetworkAvailable(): Boolean {
		val connMan = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val teleMan = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		val network = connMan.activeNetworkInfo ?: return false
		val type = network.type
		val sub = network.subtype
		if ((type == ConnectivityManager.TYPE_WIFI) || (type == ConnectivityManager.TYPE_MOBILE && sub != TelephonyManager.NETWORK_TYPE_UNKNOWN)) {
			return true
		}
		return false
	}

	// Looks the view up in whichever bottom layout is currently shown
	private fun findInVisibleLayout(id: Int): View {
		val landLayout = findViewById<View>(Ids.bottomLayout) as RelativeLayout
		val portLayout = findViewById<View>(Ids.bottomLayoutPort) as RelativeLayout
		val shownLayout = if (landLayout.visibility == View.VISIBLE) landLayout else portLayout
		// Throws if the shown copy lacks the id, so every id passed here must exist in both
		// copies.
		return shownLayout.findViewById<View>(id)!!
	}

	/**
	 * Searches the named root whether or not it is shown, unlike findInVisibleLayout. This lets
	 * the hidden copy's tabs be wired too.
	 */
	private fun findNestedView(rootId: Int, childId: Int): View =
			findViewById<View>(rootId)!!.findViewById<View>(childId)!!

	private fun updateLayout() {
		// Runs before the visibility switch below, so these four calls clear the copy that was
		// showing, not the one about to be shown.
		findInVisibleLayout(Ids.recommendTab).isSelected = false
		findInVisibleLayout(Ids.noticeTab).isSelected = false
		findInVisibleLayout(Ids.staffTab).isSelected = false
		findInVisibleLayout(Ids.ssbooksTab).isSelected = false

		if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById<View>(Ids.bottomLayout)!!.visibility = View.VISIBLE
			findViewById<View>(Ids.bottomLayoutPort)!!.visibility = View.GONE
		} else {
			findViewById<View>(Ids.bottomLayout)!!.visibility = View.GONE
			findViewById<View>(Ids.bottomLayoutPort)!!.visibility = View.VISIBLE
		}
		val contentLayout = findViewById<View>(Ids.contentLayout) as RelativeLayout
		// topView is brought forward last, so it ends up drawn above overlayView.
		contentLayout.bringChildToFront(findViewById(Ids.overlayView))
		contentLayout.bringChildToFront(findViewById(Ids.topView))
		// Marks the selected tab in the copy now shown. selectedId must be set before the first
		// call, and onCreate does this.
		findInVisibleLayout(selectedId).isSelected = true
	}


	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		updateLayout()
	}

	@SuppressLint("SetJavaScriptEnabled")
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		selectedId = Ids.noticeTab
		setContentView(Layouts.activityAbout)
		val webView = findViewById<View>(Ids.webView) as WebView
		webView.webViewClient = ActivityWebViewClient()
		run {
			val webSetting = webView.settings
			webSetting.javaScriptEnabled = true
			webSetting.loadWithOverviewMode = true
			webSetting.useWideViewPort = true
			webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
		}
		updateLayout()
		run {
			// return@run leaves only this block, so the close button and tab listeners below are
			// still wired when extras are missing.
			val intent = intent ?: return@run
			val bundle = intent.extras ?: return@run
			// If offline at creation, all four URLs stay empty for the activity's life. Tabs then
			// load nothing, even after a network returns.
			if (isNetworkAvailable()) {
				recommendUrl = bundle.getString("recommend_url") ?: ""
				noticeUrl = bundle.getString("notice_url") ?: ""
				staffUrl = bundle.getString("staff_url") ?: ""
				ssbooksUrl = bundle.getString("ssbooks_url") ?: ""
				if (noticeUrl.isNotEmpty()) {
					webView.loadUrl(noticeUrl)
				}
			} else {
				Toast.makeText(this@AboutActivity, getString(Strings.networkUnavailable), Toast.LENGTH_LONG).show()
			}
		}
		findViewById<View>(Ids.closeButton)!!.setOnClickListener { finish() }
		// Shared by all eight tab views. It clears the shown copy's tabs, marks the tapped one and
		// stores its id for rotation. It then loads that tab's URL when set, swaps the title image
		// and logs an event name.
		val tabClickListener = View.OnClickListener { view ->
			val titleImage = findViewById<View>(Ids.titleImage) as ImageView
			findInVisibleLayout(Ids.recommendTab).isSelected = false
			findInVisibleLayout(Ids.noticeTab).isSelected = false
			findInVisibleLayout(Ids.staffTab).isSelected = false
			findInVisibleLayout(Ids.ssbooksTab).isSelected = false
			view.isSelected = true
			selectedId = view.id
			var evt = ""
			when (view.id) {
				Ids.recommendTab -> {
					if (recommendUrl.isNotEmpty()) {
						webView.loadUrl(recommendUrl)
					}
					titleImage.setImageResource(Drawables.titleRecommend)
					evt = "ab_recommend"
				}
				Ids.noticeTab -> {
					if (noticeUrl.isNotEmpty()) {
						webView.loadUrl(noticeUrl)
					}
					titleImage.setImageResource(Drawables.titleNotice)
					evt = "ab_notice"
				}
				Ids.staffTab -> {
					if (staffUrl.isNotEmpty()) {
						webView.loadUrl(staffUrl)
					}
					titleImage.setImageResource(Drawables.titleStaff)
					evt = "ab_staff"
				}
				Ids.ssbooksTab -> {
					if (ssbooksUrl.isNotEmpty()) {
						webView.loadUrl(ssbooksUrl)
					}
					titleImage.setImageResource(Drawables.titleSsbooks)
					evt = "ab_ssbooks"
				}
			}
			// Logs the event even when the tab's URL was empty and nothing loaded.
			WebLogClient.getInstance().logEvent(evt)
		}
		findNestedView(Ids.bottomLayout, Ids.recommendTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayout, Ids.noticeTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayout, Ids.staffTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayout, Ids.ssbooksTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayoutPort, Ids.recommendTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayoutPort, Ids.noticeTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayoutPort, Ids.staffTab).setOnClickListener(tabClickListener)
		findNestedView(Ids.bottomLayoutPort, Ids.ssbooksTab).setOnClickListener(tabClickListener)
	}

	override fun onDestroy() {
		val webView: WebView? = findViewById(Ids.webView)
		webView?.destroy()
		super.onDestroy()
	}

	/**
	 * pauseTimers affects every WebView in the process, not only this one, and resumeTimers in
	 * onResume undoes it.
	 */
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

	/**
	 * Returns false for http and https, so the WebView loads them itself. sms and mailto go to
	 * ACTION_SENDTO and tel to ACTION_DIAL, which opens the dialer without calling. These three
	 * return true even when no app takes them. Any other scheme, such as geo:, goes to a browsable
	 * ACTION_VIEW intent.
	 */
	private inner class ActivityWebViewClient : WebViewClient() {
		override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				intent.addCategory(Intent.CATEGORY_BROWSABLE)
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
				when {
					url.startsWith("sms:") -> {
						val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
						startIfHandled(sendIntent)
						return true
					}
					url.startsWith("tel:") -> {
						val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
						startIfHandled(callIntent)
						return true
					}
					url.startsWith("mailto:") -> {
						val emailSelectorIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
						val context = view.context
						val info = buildInfo(context)
						emailSelectorIntent.putExtra(Intent.EXTRA_TEXT, info)
						startIfHandled(emailSelectorIntent)
						return true
					}
					else -> {
						try {
							// If no activity is found, the catch falls through to return false and
							// the WebView tries the URL itself.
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

	companion object SystemInfo {
		private fun buildInfo(ctx: Context): String {
			val sb = StringBuilder()
			// Stays "err" when the package lookup throws or versionName is null.
			var version = "err"
			try {
				val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
				version = pInfo.versionName ?: version
			} catch (ignored: Exception) {
			}

			sb.append(String.format("PkgName: %s(%s)\n", ctx.packageName, version))
			sb.append(String.format("Model: %s , OS: %s , INC:%s\n",
					Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL))

			run {
				val dInt = FileHelper.getInternalFile("")
				val dExt: File = FileHelper.getExternalFile("")
				// Each size is divided by 1024 twice with integer division, so 1,572,864 becomes
				// 1536 and then 1.
				val intAvail = FileHelper.getAvailableSize(dInt) / 1024 / 1024
				val intSize = FileHelper.getTotalSize(dInt) / 1024 / 1024
				val extAvail: Long
				val extSize: Long
				// When external storage can't be used, its figures are reported as 0/0, for
				// example "Storage: int: 120/512 ext: 0/0".
				if (FileHelper.canUseExternalStorage()) {
					extAvail = FileHelper.getAvailableSize(dExt) / 1024 / 1024
					extSize = FileHelper.getTotalSize(dExt) / 1024 / 1024
				} else {
					extAvail = 0L
					extSize = 0L
				}
				// Locale.US keeps the %d digits in ASCII whatever the device locale.
				sb.append(String.format(Locale.US, "Storage: int: %d/%d ext: %d/%d\n", intAvail, intSize, extAvail, extSize))
			}
			sb.append("\n")
			return sb.toString()
		}
	}
}

/** Starts [intent], or nothing where no app on the device takes it. */
internal fun Activity.startIfHandled(intent: Intent) {
	try {
		startActivity(intent)
	} catch (ignored: ActivityNotFoundException) {
	}
}
