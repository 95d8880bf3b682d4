/*
 * Stand-in for android-pdfview (its renderer is native code that can't run here): a plain view
 * that opens the file, counts its pages and reports loadComplete(pages) on the main thread. A
 * missing or unreadable file is logged and never reported complete, as with the library.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private int pageCount, currentPage;
    private boolean minimap, swipe;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Counts /Type /Page dictionaries in the raw bytes instead of parsing the document with a
     * native renderer as the library does; the lookahead keeps /Pages from counting.
     */
    static int countPages(byte[] pdf) {
        Matcher m = Pattern.compile("/Type\\s*/Page(?![s\\w])").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (m.find())
            pages++;
        return pages;
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean showMinimap, enableSwipe = true;
        private OnLoadCompleteListener onLoad;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            showMinimap = show;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /**
         * Only reads the file and counts its pages off the main thread; unlike the library, no
         * page is ever rendered, so the view stays blank.
         */
        public void load() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        if (!new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-"))
                            throw new IllegalArgumentException("not a PDF file: " + file);
                        final int pages = countPages(bytes);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                pageCount = pages;
                                currentPage = Math.min(Math.max(defaultPage, 1), Math.max(pages, 1));
                                // The minimap and swipe settings are only stored; nothing draws a
                                // minimap or reacts to swipes.
                                minimap = showMinimap;
                                swipe = enableSwipe;
                                invalidate();
                                if (onLoad != null)
                                    onLoad.loadComplete(pages);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("PDFView", "cannot open " + file, e);
                    }
                }
            }).start();
        }
    }
}
