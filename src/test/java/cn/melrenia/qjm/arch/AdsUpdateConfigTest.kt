/*
 * Robolectric tests of ad fetching, app update checks and app config parsing, run against the
 * local server that startServer starts once for the class. Ads are requested through AdsViewModel
 * and read back from the app's prepareShowAds value. Ad prefetching is checked through the network
 * constraint of queued WorkManager work. Update checks vary the device's supported ABI. Config
 * parsing is checked for set fields, defaults and bad input.
 */
package cn.melrenia.qjm.arch

import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cn.melrenia.qjm.app
import cn.melrenia.qjm.arch.viewmodule.AdsViewModel
import cn.melrenia.qjm.arch.viewmodule.AppUpdateViewModel
import cn.melrenia.qjm.arch.viewmodule.FileViewModel
import cn.melrenia.qjm.bean.ad.Ad
import cn.melrenia.qjm.bean.appConfig.AppConfig
import cn.melrenia.qjm.bean.appUpdate.AppUpdateInfo
import cn.melrenia.qjm.startServer
import cn.melrenia.qjm.waitUntil
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AdsUpdateConfigTest {
    companion object {
        /**
         * Runs once before any test, because the server address must be set before the app starts.
         */
        @JvmStatic
        @BeforeClass
        fun server() = startServer()
    }

    /**
     * With no spaces every ad is requested, otherwise only those of the given spaces. It waits
     * until prepareShowAds is non-null, so a caller making a second request must clear it first.
     */
    private fun adsFor(vararg spaces: String): List<Ad> {
        val ads = AdsViewModel()
        if (spaces.isEmpty()) ads.getAllAds(FileViewModel()) else ads.getAdsByLocation(arrayOf(*spaces), FileViewModel())
        waitUntil { app.prepareShowAds.value != null }
        return app.prepareShowAds.value!!
    }

    /** The network the unique prefetch work of the ad waits for, or null when none is queued. */
    private fun prefetchNetwork(timeStamp: Long, id: Int): NetworkType? {
        // Work is found by its unique name, the timestamp and id joined by an underscore; for
        // example, 1765000005 and 5 give "1765000005_5", and no such work gives null.
        val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("${timeStamp}_$id").get().singleOrNull() ?: return null
        // Room refuses the main thread
        return Executors.newSingleThreadExecutor().submit<NetworkType> {
            (WorkManager.getInstance(app) as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!.constraints.requiredNetworkType
        }.get()
    }

    @Test
    fun oneValidAdIsDownloadedAndItsSoonStartingSiblingPrefetched() {
        // Of the boot and popup spaces only ad 1 is valid. Its media is saved under filesDir/ads
        // as id_timestamp.png and is not empty, and ad 5's work is queued to wait for any
        // connection.
        val ads = adsFor("boot", "popup")
        assertEquals(listOf(1), ads.map { it.identify })
        val file = File(ads[0].mediaDownloadedAbsolutePath!!)
        assertEquals(File(app.filesDir, "ads/1_1765000001.png"), file)
        assertTrue(file.length() > 0)
        assertEquals(NetworkType.CONNECTED, prefetchNetwork(1765000005, 5))
    }

    @Test
    fun severalValidAdsAreEachDownloadedAndKept() {
        // Requesting every ad gives ads 1 and 3, both downloaded. Ad 4's work waits for an
        // unmetered network, ad 5's for any connection, and ad 6 has no queued work.
        val ads = adsFor()
        assertEquals(listOf(1, 3), ads.map { it.identify })
        assertEquals(listOf("1_1765000001.png", "3_1765000003.png"), ads.map { File(it.mediaDownloadedAbsolutePath!!).name })
        assertEquals(NetworkType.UNMETERED, prefetchNetwork(1765000004, 4))
        assertEquals(NetworkType.CONNECTED, prefetchNetwork(1765000005, 5))
        assertNull(prefetchNetwork(1765000006, 6))
    }

    @Test
    fun noValidAdOrAFailedRequestGivesAnEmptyList() {
        assertEquals(listOf<Ad>(), adsFor("popup"))
        // Cleared so the next adsFor waits for a fresh answer instead of returning the previous
        // one.
        app.prepareShowAds.value = null
        assertEquals(listOf<Ad>(), adsFor("nosuch"))
    }

    /**
     * The supported ABI is set before the view model is made, so the update check sees it; the
     * Result is returned once the view model's data is set.
     */
    private fun updateFor(abi: String): Result<*> {
        ShadowBuild.setSupportedAbis(arrayOf(abi))
        val update = AppUpdateViewModel()
        update.getFetchUpdateInfo()
        waitUntil { update.data.value != null }
        return update.data.value!!
    }

    @Test
    fun updateInfoOnlyForANewerVersion() {
        // Only arm64-v8a gets a newer version. armeabi-v7a and x86 succeed with null, and mips
        // gives a failure.
        assertEquals("3.3.0", (updateFor("arm64-v8a").getOrThrow() as AppUpdateInfo).versionName)
        assertNull(updateFor("armeabi-v7a").getOrThrow())
        assertNull(updateFor("x86").getOrThrow())
        assertTrue(updateFor("mips").isFailure)
    }

    @Test
    fun appConfigParsesFieldsDefaultsAndAnyCase() = runBlocking {
        // The full object sets every field, and enum values match whatever their case: "light"
        // gives LIGHT, "Image" gives IMAGE and "crop_top" gives CROP_TOP.
        val config = AppConfig.parse(
            """{"enable":true,"colorPrimary":"#C62828","webActivityEnable":false,"navigationBarEnable":false,"grayscaleListImage":true,
            "sysBarIconModel":"light","sysBarBackgroundDraw":"Image","sysBarBackgroundScale":"crop_top",
            "mainAppBar":{"mainAppBarImage":{"background":{"url":"b.png"},"leftImage":{"url":"l.png"},"rightImage":{"url":"r.png"}}}}"""
        )
        assertEquals(listOf(true, "#C62828", false, false, true), listOf(config.isEnable, config.colorPrimary, config.isWebActivityEnable, config.isNavigationBarEnable, config.isGrayscaleListImage))
        assertEquals(AppConfig.IconMode.LIGHT, config.sysBarIconMode)
        assertEquals(AppConfig.DrawType.IMAGE, config.sysBarBackgroundDrawType)
        assertEquals(AppConfig.BackgroundScale.CROP_TOP, config.sysBarBackgroundScale)
        assertEquals(listOf("b.png", "l.png", "r.png"), listOf(config.getSysBarBackground()?.url, config.getSysBarLeftImage()?.url, config.getSysBarRightImage()?.url))

        // An empty object gives the defaults: disabled, web activity and navigation bar on,
        // grayscale off, dark icons, a colour background, no scaling and no app bar theme.
        val defaults = AppConfig.parse("{}")
        assertEquals(listOf(false, true, true, false), listOf(defaults.isEnable, defaults.isWebActivityEnable, defaults.isNavigationBarEnable, defaults.isGrayscaleListImage))
        assertEquals(AppConfig.IconMode.DARK, defaults.sysBarIconMode)
        assertEquals(AppConfig.DrawType.COLOR, defaults.sysBarBackgroundDrawType)
        assertEquals(AppConfig.BackgroundScale.NONE, defaults.sysBarBackgroundScale)
        assertNull(defaults.mainAppBarTheme)
        // Malformed, empty and null input each give an AppConfig equal to a default-constructed
        // one.
        assertEquals(AppConfig(), AppConfig.parse("{not json"))
        assertEquals(AppConfig(), AppConfig.parse(""))
        assertEquals(AppConfig(), AppConfig.parse(null))
    }
}
