// Stand-in for android-pdf-viewer (not served here): a view that a PDFView shows over its pages, with the page number.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void setPageNum(int pageNum);
}
