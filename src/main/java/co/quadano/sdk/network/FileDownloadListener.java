package co.quadano.sdk.network;

import java.io.InputStream;

/**
 * Callback with the stream of a downloaded file.
 */
public interface FileDownloadListener {
    void onSuccess(InputStream inputStream);
}
