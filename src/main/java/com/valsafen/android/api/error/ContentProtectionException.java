/*
 * Checked player error for a failed license request. On top of the code and message it carries the
 * error type, a security flag kept as an int, and the license server's response URL, body and
 * status, all fixed at construction.
 */
package com.valsafen.android.api.error;

/**
 * A content-protection error, with the details of the license request it came from.
 */
public class ContentProtectionException extends ValsaFenException {
    private final String errorType;
    /**
     * An int rather than a boolean; callers test it for non-zero.
     */
    private final int isSecurityError;
    private final String responseData;
    private final String responseUrl;
    private final int statusCode;

    public ContentProtectionException(ErrorCode code, String message, String errorType, int isSecurityError,
                                      String responseData, String responseUrl, int statusCode) {
        // The code and message are held by ValsaFenException, so getCode and getMessage work as
        // for any player error.
        super(code, message);
        this.errorType = errorType;
        this.isSecurityError = isSecurityError;
        this.responseData = responseData;
        this.responseUrl = responseUrl;
        this.statusCode = statusCode;
    }

    public String getErrorType() {
        return errorType;
    }

    /**
     * @return non-zero when the error is a security error.
     */
    public int getIsSecurityError() {
        return isSecurityError;
    }

    /**
     * @return the license server's response body.
     */
    public String getResponseData() {
        return responseData;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    /**
     * @return the license server's HTTP status code.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
