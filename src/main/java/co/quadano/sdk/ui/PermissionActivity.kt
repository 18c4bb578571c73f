/*
 * Shows a two-row list of the notification and storage permissions, each row with its current
 * grant status, and sends taps to the matching system settings screen. onCreate binds the views,
 * sets the toolbar font and wires the back button and the row clicks. onResume reads the
 * `permissions` property, whose getter rebuilds the rows and a fresh PermissionAdapter, so the
 * statuses are refreshed whenever the user comes back from settings. onResume also registers the
 * activity in ShareGApplication.currentActivity. The companion's hasPermissions supplies the
 * storage status.
 */
package co.quadano.sdk.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.PermissionAdapter
import co.quadano.sdk.pojo.PermissionObject
import com.google.android.material.appbar.CollapsingToolbarLayout

class PermissionActivity : Activity() {
    private var lvPermission: ListView? = null
    var topBarTitle: TextView? = null
    private var ivBack: ImageView? = null
    private var objects = ArrayList<PermissionObject>()
    /**
     * Index order sets the row order: index 0 becomes the notification row and index 1 the storage
     * row, and the click handler relies on the same positions.
     */
    var title = arrayOf("Notification", "Storage")
    private var adapter: PermissionAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission)
        lvPermission = findViewById<View>(R.id.lv_permission) as ListView?
        ivBack = findViewById<View>(R.id.iv_back) as ImageView?
        topBarTitle = findViewById<View>(R.id.textView_top_bar_title) as TextView?
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        // The same typeface is applied to both the collapsed and the expanded title, so the font
        // does not change as the toolbar collapses.
        val typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf")
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeface)
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface)
        ivBack?.setOnClickListener(View.OnClickListener { onBackPressed() })
        // Position 0 is the notification row. Every other position, which here is only the storage
        // row, opens the app details screen.
        lvPermission?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position == 0) {
                val intent = Intent()
                // Above API 25 the notification screen is addressed with the standard
                // EXTRA_APP_PACKAGE extra.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, applicationContext.packageName)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra("app_package", applicationContext.packageName)
                    intent.putExtra("app_uid", applicationContext.applicationInfo.uid)
                } else {
                    // Below API 21 the app details screen is opened instead, with the app
                    // identified by a "package:" URI.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:" + applicationContext.packageName)
                }
                // Request code 0 is the only code onActivityResult checks. The status itself is
                // refreshed by onResume when this activity returns to the front.
                startActivityForResult(intent, 0)
            } else {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + packageName)
                // The settings screen runs in a new task, stays out of the back stack once left,
                // and is hidden from recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The value is discarded. The property is read only so that its getter rebuilds the rows
        // with the current grant states.
        permissions
        ShareGApplication.currentActivity = this
    }

    /**
     * Each read replaces `objects` with a new list and installs a new adapter on the ListView, so
     * nothing carries over from earlier reads.
     */
    val permissions: Unit
        get() {
            objects = ArrayList()
            for (i in title.indices) {
                val `object` = PermissionObject()
                if (i == 0) {
                    `object`.title = title[i]
                    `object`.permissionLevel = 1
                    `object`.description = "We use push notifications to notify you when your usage is nearing its limit."
                    `object`.isStatus = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
                } else if (i == 1) {
                    `object`.title = title[i]
                    `object`.permissionLevel = 3
                    `object`.description = "Store eSIM QR code image in the device."
                    `object`.isStatus = hasPermissions(applicationContext, *STORAGE_PERMISSIONS)
                }
                // Only indices 0 and 1 receive a title, so any further entry added to `title`
                // would stay untitled and be skipped here. For example, a three-entry array still
                // yields two rows.
                if (`object`.title != null) {
                    objects.add(`object`)
                }
            }
            adapter = PermissionAdapter(applicationContext, objects)
            lvPermission?.adapter = adapter
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs the result. The row states are updated by the onResume refresh, not here.
        if (requestCode == 0) {
            Log.d("onActivityPermission", "$requestCode $resultCode")
        }
    }

    companion object {
        var STORAGE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            // Before API 23, or when context is null, the method returns true without checking
            // anything. An empty permission list also returns true. The first permission that is
            // not granted returns false. A null entry throws at the `!!`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission!!) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }
    }
}
