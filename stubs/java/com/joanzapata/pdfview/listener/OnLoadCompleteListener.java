/*
 * Stand-in for android-pdfview (its PDF renderer is native code that can't run here).
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
