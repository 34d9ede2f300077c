/*
 * Requests runtime permissions through a one-off ActivityResult registration. Call request, then
 * permissions and optionally item, and call onResult last, because onResult reads whatever was set
 * by then. onResult asks only for the permissions not yet granted, shows the optional tip at the
 * top of the page while the system dialog is up, and then merges the user's answers into the
 * granted list before calling back. A counter shared by all helpers keeps each registration key
 * distinct.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import permissionitem.PermissionItem
import java.util.concurrent.atomic.AtomicInteger

/**
 * 运行时权限申请：
 * `PermissionHelper.request(activity).permissions(list).item(PermissionItem(title)).onResult { granted, allGranted -> }`
 */
class PermissionHelper private constructor(private val activity: FragmentActivity) {

    /**
     * If this is left empty, onResult calls back at once with an empty list and true.
     */
    private var permissions: List<String> = emptyList()
    /**
     * If this is null, no tip view is added.
     */
    private var item: PermissionItem? = null

    fun permissions(permissions: List<String>) = apply { this.permissions = permissions }

    /** 申请期间在页面顶部展示的说明 */
    fun item(item: PermissionItem) = apply { this.item = item }

    /**
     * 发起申请；已授予的权限不再询问。
     * @param callback 已授予的权限列表，以及是否全部授予
     */
    fun onResult(callback: (MutableList<String>, Boolean) -> Unit) {
        // This same list is later extended with newly granted permissions and is what the callback
        // receives.
        val granted = permissions.filter { isGranted(it) }.toMutableList()
        // These are the permissions the system dialog will be asked for, in their original order.
        val toAsk = permissions - granted.toSet()
        // When everything is already held, no dialog or tip appears and the callback runs
        // synchronously.
        if (toAsk.isEmpty()) {
            callback(granted, true)
            return
        }
        // This is null when no item was set or when the content view is missing. In either case
        // the removal step below does nothing.
        val tip = item?.let { showTip(it.title) }
        // lateinit lets the result lambda unregister the launcher it belongs to, because the
        // launcher only exists after register returns.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // Registering by key has no lifecycle owner. That allows the call after the activity has
        // started, but the launcher must be unregistered by hand, which the first line of the
        // callback does.
        launcher = activity.activityResultRegistry.register(
            "permission_request#${nextKey.getAndIncrement()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            (tip?.parent as? ViewGroup)?.removeView(tip)
            // Only the permissions granted in this round are added. For example, with permissions
            // [A, B, C], A already held, B granted and C denied, the result is [A, B] and
            // allGranted is false because 2 ≠ 3.
            granted += result.filterValues { it }.keys
            callback(granted, granted.size == permissions.size)
        }
        // Only the missing permissions go to the dialog.
        launcher.launch(toAsk.toTypedArray())
    }

    /**
     * On Android 10 and above, WRITE_EXTERNAL_STORAGE counts as granted, so it lands in the
     * granted list without a prompt.
     */
    private fun isGranted(permission: String): Boolean =
        // 分区存储（Android 10 起）写公共下载目录不需要存储权限，系统也不再授予它
        (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Overlays a full-width banner at the top of the activity's content FrameLayout. It returns
     * null when that content view cannot be found.
     */
    private fun showTip(text: String): TextView? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        return TextView(activity).apply {
            this.text = text
            // These padding values are raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            // ARGB values above Int.MAX_VALUE are written as Long literals, so toInt is needed to
            // get the color int.
            setBackgroundColor(0xEE333333.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            content.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        }
    }

    /**
     * The key counter is process-wide, so concurrent requests from different helpers never reuse a
     * registry key.
     */
    companion object {
        private val nextKey = AtomicInteger()

        fun request(activity: FragmentActivity) = PermissionHelper(activity)
    }
}
