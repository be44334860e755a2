/*
 * Acts as a blank routing screen for deep links. It reads the Intent that Navigation stored in its
 * arguments and, if a user is logged in, picks a destination from the URI's last path segment. It
 * then navigates there using the actions built by SplashFragmentDirections.
 */
package com.drarara.base.ui.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.drarara.data.DraraRaSDK
import com.drarara.data.network.WebApi

class SplashFragment : Fragment() {
    /**
     * A bare View is enough, since this fragment never shows content of its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = View(requireContext())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Navigation stores the deep link that opened the graph under this argument key.
        val deepLinkIntent = arguments?.getParcelable<Intent>("android-support-nav:controller:deepLinkIntent")
        // Without a deep link Intent or its data, the method returns and no navigation happens.
        val data: Uri = deepLinkIntent?.data ?: return

        // 检查用户是否已登录
        if (DraraRaSDK.userId.isEmpty()) {
            findNavController().popBackStack()
            return
        }

        // For example, a link ending in ".../open/list?isRebut=true" gives "list". An unknown or
        // empty segment matches no branch, and the fragment stays put.
        val scheme = data.lastPathSegment ?: ""
        when (scheme) {
            "web" -> handleWebDeepLink(data)
            "transaction" -> handleTransactionDeepLink(data)
            "list" -> handleListDeepLink(data)
        }
    }

    private fun handleWebDeepLink(data: Uri) {
        val title = data.getQueryParameter("title") ?: "新建业务单"
        val url = data.getQueryParameter("url") ?: WebApi.TRANSACTION
        val transactionNo = data.getQueryParameter("transactionNo")
        val transactionMeta = data.getQueryParameter("transactionMeta")

        val action = SplashFragmentDirections.actionSplashFragmentToWebFragment(
            url = url,
            title = title,
            transactionNo = if (transactionNo == "null") null else transactionNo,
            transactionMeta = if (transactionMeta == "null") null else transactionMeta
        )
        findNavController().navigate(action)
    }

    private fun handleTransactionDeepLink(data: Uri) {
        // A missing or non-numeric id, such as id=abc, gives null, and no navigation happens.
        val txId = data.getQueryParameter("id")?.toIntOrNull()
        txId?.let {
            val action = SplashFragmentDirections.actionSplashFragmentToTransactionFragment(it)
            findNavController().navigate(action)
        }
    }

    private fun handleListDeepLink(data: Uri) {
        val isRebut = data.getQueryParameter("isRebut")
        isRebut?.let {
            // toBoolean() is true only for "true", ignoring case, so isRebut=1 navigates with
            // false.
            val action = SplashFragmentDirections.actionSplashFragmentToTabFragment(it.toBoolean())
            findNavController().navigate(action)
        }
    }
}
