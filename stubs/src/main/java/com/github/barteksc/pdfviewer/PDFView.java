// Stand-in for android-pdf-viewer's PDFView (the library is not served here): the pages of a PDF file one under the
// other in a vertical scroll, drawn by Android's PdfRenderer. Where PdfRenderer does not run (under Robolectric it needs
// native code), each page is a plain white page with its number, and the pages are counted from the file's page objects.
// Scrolling, and jumpTo, report the page shown (the top one, the last at the end) and the scrolled share of the document.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*]");

    private final ScrollView scroller;
    private final LinearLayout pages;
    private Configurator config;
    private int currentPage;
    private boolean reportAfterLayout;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        scroller = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(pages, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> reportScroll());
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public void jumpTo(int page, boolean withAnimation) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        int y = pages.getChildAt(page).getTop();
        if (withAnimation) {
            scroller.smoothScrollTo(0, y);
        } else {
            scroller.scrollTo(0, y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (reportAfterLayout && getPageCount() > 0) {
            reportAfterLayout = false;
            reportScroll();
        }
    }

    private void reportScroll() {
        if (config == null || getPageCount() == 0) {
            return;
        }
        int range = pages.getHeight() - scroller.getHeight();
        float offset = range <= 0 ? 1f : Math.min(1f, (float) scroller.getScrollY() / range);
        int page = getPageCount() - 1;
        while (offset < 1f && page > 0 && pages.getChildAt(page).getTop() > scroller.getScrollY()) {
            page--;
        }
        currentPage = page;
        if (config.scrollHandle != null) {
            config.scrollHandle.setPageNum(page + 1);
        }
        if (config.onPageScroll != null) {
            config.onPageScroll.onPageScrolled(page, offset);
        }
    }

    /**
     * Builds every page as a full bitmap at once, on the calling thread, before load returns; the
     * library instead decodes the document in a background task and draws pages in parts as they
     * come into view.
     */
    private void load(Configurator config) {
        this.config = config;
        currentPage = 0;
        pages.removeAllViews();
        scroller.scrollTo(0, 0);
        List<Bitmap> bitmaps;
        try {
            try {
                bitmaps = render(config);
            } catch (RuntimeException | LinkageError e) {
                bitmaps = placeholders(config.file);
            }
        } catch (IOException e) {
            if (config.onError != null) {
                config.onError.onError(e);
            }
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            page.setImageBitmap(bitmap);
            pages.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (config.scrollHandle != null) {
            config.scrollHandle.setupLayout(this);
            config.scrollHandle.setPageNum(1);
        }
        reportAfterLayout = true;
        requestLayout();
    }

    /** Each page drawn at its size in points; a page that fails goes to the page error listener, as a plain page. */
    private List<Bitmap> render(Configurator config) throws IOException {
        List<Bitmap> bitmaps = new ArrayList<>();
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                } catch (RuntimeException e) {
                    if (config.onPageError != null) {
                        config.onPageError.onPageError(i, e);
                    }
                    bitmaps.add(placeholder(i, 595, 842));
                }
            }
        }
        return bitmaps;
    }

    /** A plain page for each page object of the file, in the size of its first media box (else A4). */
    private static List<Bitmap> placeholders(File file) throws IOException {
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        int count = 0;
        for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
            count++;
        }
        if (!pdf.startsWith("%PDF-") || count == 0) {
            throw new IOException("not a PDF document with pages: " + file);
        }
        Matcher box = MEDIA_BOX.matcher(pdf);
        int width = 595;
        int height = 842;
        if (box.find()) {
            width = (int) Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            height = (int) Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            bitmaps.add(placeholder(i, width, height));
        }
        return bitmaps;
    }

    private static Bitmap placeholder(int page, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(height / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(bitmap).drawText(String.valueOf(page + 1), width / 2f, height / 2f, paint);
        return bitmap;
    }

    /** What to load and whom to tell; load() shows the file at its first page. */
    public class Configurator {
        private final File file;
        private OnPageScrollListener onPageScroll;
        private ScrollHandle scrollHandle;
        private OnErrorListener onError;
        private OnPageErrorListener onPageError;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScroll) {
            this.onPageScroll = onPageScroll;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageError) {
            this.onPageError = onPageError;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
