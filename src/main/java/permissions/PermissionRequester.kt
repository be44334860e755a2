/*
 * Collects permission names, then request runs up to two steps in a fixed order. First comes the
 * system dialog for runtime permissions not yet held. Second comes the unknown-apps settings page,
 * if REQUEST_INSTALL_PACKAGES was asked for and is missing. Each step is skipped when it has
 * nothing to ask, and only after both does request recheck every requested permission and report
 * through the callback.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for permissions through the platform: runtime permissions with the system dialog, and
 * REQUEST_INSTALL_PACKAGES (not a runtime permission) through the "install unknown apps" settings
 * page. Permissions already held are not asked for again. A null activity asks for nothing.
 */
class PermissionRequester(private val activity: FragmentActivity?) {
    /**
     * A linked set: duplicates are asked once, and results keep the order of first addition.
     */
    private val permissions = linkedSetOf<String>()

    fun permission(vararg permission: String): PermissionRequester {
        permissions.addAll(permission)
        return this
    }

    fun request(callback: PermissionCallback) {
        val activity = activity ?: return
        val requested = permissions.toList()
        val runtime = requested.filter { it != INSTALL && !isGranted(activity, it) }
        val install = INSTALL in requested && !isGranted(activity, INSTALL)
        ask(activity, runtime.isNotEmpty(), ActivityResultContracts.RequestMultiplePermissions(), runtime.toTypedArray()) {
            val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            ask(activity, install, ActivityResultContracts.StartActivityForResult(), settings) {
                // Rechecks every requested permission, so granted also lists those held before the
                // request. An empty request reaches here with both lists empty and calls neither
                // callback method.
                val (granted, denied) = requested.partition { isGranted(activity, it) }
                if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
                // never is true only when some denied runtime permission shows no rationale after
                // being asked, which is how the platform signals don't ask again. The install
                // permission is never counted.
                if (denied.isNotEmpty()) callback.onDenied(denied, denied.any {
                    it != INSTALL && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                })
            }
        }
    }

    /** Launches [contract] when [needed] and runs [then] on its result; else runs [then] at once. */
    private fun <I> ask(
        activity: FragmentActivity,
        needed: Boolean,
        contract: ActivityResultContract<I, *>,
        input: I,
        then: () -> Unit
    ) {
        if (!needed) return then()
        // A nullable var, because the result lambda refers to the launcher before register has
        // returned it.
        var launcher: ActivityResultLauncher<I>? = null
        // Registering on the registry directly, with no lifecycle owner, is allowed at any time,
        // unlike registerForActivityResult. The launcher must then be unregistered by hand, which
        // the result callback does. The counter gives each registration its own key, such as
        // permissions#1 and then permissions#2.
        launcher = activity.activityResultRegistry.register("permissions#${keys.incrementAndGet()}", contract) {
            launcher?.unregister()
            then()
        }
        launcher.launch(input)
    }

    private companion object {
        const val INSTALL = Manifest.permission.REQUEST_INSTALL_PACKAGES
        val keys = AtomicInteger()

        fun isGranted(context: Context, permission: String): Boolean =
            if (permission == INSTALL) {
                // canRequestPackageInstalls exists from API 26 (O). Below that, the permission
                // counts as held.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
            } else {
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
    }
}
