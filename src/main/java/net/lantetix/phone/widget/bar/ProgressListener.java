package net.lantetix.phone.widget.bar;

public interface ProgressListener {

    void onProgress(final long duration, final int progress);

}
