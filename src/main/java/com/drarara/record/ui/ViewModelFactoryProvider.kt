/*
 * Resolves a ViewModel factory on demand: it uses the owner's default factory when the owner
 * provides one, and otherwise falls back to the fragment's default factory.
 */
package com.drarara.record.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProvider<VM : Fragment>(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val fragment: VM
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        // The producer runs on every invocation, so the owner is resolved each time.
        val owner = ownerProducer()
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
