/*
 * Fetches a DRM license over HTTP on its own thread and reports the result through Callback. run
 * records the running thread. fetchLicense then sends the request bytes as a signedRequest URL
 * parameter in a POST and reads a 2xx body in full. notifyResult hands those bytes to onSuccess,
 * or the stored errorMessage to onFailure. The callback runs on the worker thread, not the
 * caller's.
 */
package com.valsafen.mediacodec.drm.widevine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LicenseRequestTask extends Thread {

    public interface Callback {

        void onFailure(String errMsg);

        void onSuccess(byte[] license);
    }

    private final Callback callback;
    private final String serverUrl;
    private final byte[] requestData;
    /**
     * Set by fetchLicense on failure and read by notifyResult. It is null after a success.
     */
    private  String errorMessage;
    /**
     * The thread running run, kept so destroy can interrupt it. It is null until run starts.
     */
    private Thread thread = null;

    public LicenseRequestTask(Callback callback, String serverUrl, byte[] requestData) {
        this.callback = callback;
        this.serverUrl = serverUrl;
        this.requestData = requestData;
    }

    private void disconnectQuietly(HttpURLConnection connection) {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A null result means failure, and errorMessage then holds the reason.
     */
    private synchronized void notifyResult(byte[] result) {
        if (result != null) {
            this.callback.onSuccess(result);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    private byte[] fetchLicense(String url, byte[] licenseRequest) {
        this.errorMessage = null;
        HttpURLConnection connection = null;
        byte[] license = null;
        ByteArrayOutputStream outputStream = null;
        // The parameter is joined with '&', so serverUrl must already carry a query string. The
        // request bytes become text in the platform default charset.
        url += "&signedRequest=" + new String(licenseRequest);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 7 s to connect and 10 s for each read.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "THEO");
            connection.setInstanceFollowRedirects(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.connect();
            int responseCode = connection.getResponseCode();
            connection.getResponseMessage();
            // Only a 2xx status counts as success. Any other status leaves license null.
            if (responseCode >= 200 && responseCode <= 299) {
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                outputStream = new ByteArrayOutputStream();
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        inputStream.close();
                        outputStream.close();
                        connection.disconnect();
                        license = outputStream.toByteArray();
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
            } else {
                this.errorMessage = "responseCode error: " + responseCode;
                this.disconnectQuietly(connection);
            }
        } catch (Exception e) {
            // Any thrown failure, timeouts included, leaves license null and keeps the exception
            // text as the message.
            this.errorMessage = "Request exception: " + e;
            this.disconnectQuietly(connection);
        }
        return license;
    }

    /**
     * Does nothing before run has started, because thread is still null then.
     */
    public synchronized void destroy() {
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            thread = Thread.currentThread();
        }
        byte[] result = this.fetchLicense(this.serverUrl, this.requestData);
        this.notifyResult(result);
    }
}
