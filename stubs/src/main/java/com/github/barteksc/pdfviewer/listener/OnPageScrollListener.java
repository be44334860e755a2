// Stand-in for android-pdf-viewer (not served here): told the page shown and how far the document is scrolled (0 to 1).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
