/*
 * Callback through which a banner tap reports its title and target URL.
 */
package com.drarara.kit.ui.home

interface OnBannerClickListener {
    fun onClick(title: String, url: String)
}
