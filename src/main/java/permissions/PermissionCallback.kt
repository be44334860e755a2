package permissions

/**
 * Told the outcome of [PermissionRequester.request]. Both calls may come for one request: the
 * granted permissions first, then the denied ones.
 */
interface PermissionCallback {
    /** [all] is true when every requested permission is granted. */
    fun onGranted(permissions: List<String>, all: Boolean)

    /** [never] is true when a denied permission may no longer be asked for ("don't ask again"). */
    fun onDenied(permissions: List<String>, never: Boolean)
}
