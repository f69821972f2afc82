/*
 * Builds, once per process, the MembershipRepository that screens share. It fills the default
 * request headers from the device, points a Retrofit client at the manifest's server, puts both
 * caches on one PreferenceStorage, and passes a lambda that builds the market remote.
 * provideRepository is the entry point, and create runs only when no repository is held yet.
 */
package injection

import android.app.Application
import android.content.Context
import android.os.Build
import data.MembershipRepository
import java.util.Locale
import java.util.TimeZone
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.MembershipCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.GoogleMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google.GoogleMembershipRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive.InteractiveProductRemoteImpl
import kr.co.sysavan.sscore.CoreConfig
import market.MarketManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.ServerConfig

/** Wires the membership repository: the caches on the preferences, the server's APIs, the current market's billing. */
object MembershipInjector {
    /**
     * Set by the first provideRepository call. The method is synchronized, so concurrent first
     * calls still build only one repository.
     */
    private var repository: MembershipRepository? = null

    @JvmStatic
    @Synchronized
    fun provideRepository(context: Context): MembershipRepository = repository ?: create(context.applicationContext as Application).also { repository = it }

    private fun create(app: Application): MembershipRepository {
        // An applicationId that is already set is kept; the package name fills it only when it is
        // null.
        if (CoreConfig.applicationId == null) CoreConfig.applicationId = app.packageName
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        // Put into the shared default header map, so requests using it carry the language, time
        // zone, package, app version (empty when the package has none), OS, OS version and
        // country.
        Headers.getDefaultHeaders().putAll(mapOf(
            Headers.LANG to Locale.getDefault().language, Headers.TIMEZONE to TimeZone.getDefault().id,
            Headers.PKG_NAME to app.packageName, Headers.APP_VER to (info.versionName ?: ""), Headers.OS to "android",
            Headers.OS_VER to Build.VERSION.RELEASE, Headers.COUNTRY to Locale.getDefault().country
        ))
        val server = ServerConfig.fromManifest(app)
        // The base URL comes from the manifest, and Gson converts the bodies.
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val storage = PreferenceStorage(app)
        return MembershipRepository(
            MembershipCacheImpl(storage), ProductCacheImpl(storage, server),
            GoogleMembershipRemoteImpl(retrofit.create(MembershipApiService::class.java)),
            InteractiveProductRemoteImpl(retrofit.create(ProductApiService::class.java))
        ) {
            // the current market's billing manager, named by its holder class (Market.pkg, e.g. membership.Google)
            val market = Market.getCurrent()
            // Only Google Play is handled; any other market throws IllegalStateException with this
            // message.
            check(market == Market.GOOGLE_PLAY) { "Market not found when initialize membership remote" }
            // The holder class is created by name with its no-arg constructor. Its public
            // billingManagerClass field gives the manager class, which is built with the
            // application as its Context and stored in Market.INSTANCE before the remote wraps it.
            val holder = Class.forName(market.pkg).getDeclaredConstructor().newInstance()
            val managerClass = holder.javaClass.getField("billingManagerClass").get(holder) as Class<*>
            Market.INSTANCE = managerClass.getConstructor(Context::class.java).newInstance(app) as MarketManager
            GoogleMarketRemoteImpl(Market.INSTANCE)
        }
    }
}
