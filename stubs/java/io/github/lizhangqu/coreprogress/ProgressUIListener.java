// Small working stand-in for io.github.lizhangqu:coreprogress (no registry serves it): only the
// members this app calls. Receives the download progress that ProgressHelper reports, on the main thread.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    /** Called once before the first bytes are read; numBytes is the total length (-1 if unknown). */
    public void onUIProgressStart(long numBytes) {
    }

    /** percent is 0..1 of totalBytes, speed is bytes per millisecond (about kilobytes per second). */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    /** Called once after the body has been read to its end. */
    public void onUIProgressFinish() {
    }
}
