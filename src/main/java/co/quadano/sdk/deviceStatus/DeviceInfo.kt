package co.quadano.sdk.deviceStatus

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's own package facts: names, version and the activity it launches with.
 */
class DeviceInfo(context: Context) {
    private val packageInfo = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    val packageName: String = context.packageName
    val appName: String = context.applicationInfo.loadLabel(context.packageManager).toString()
    val activityName: String =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className ?: ""

    fun getVersionName(): String? = packageInfo?.versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int? = packageInfo?.versionCode
}
