package com.valsafen.android.api.error;

/**
 * A content-protection error, with the integration, request and key system it came from.
 */
public class ContentProtectionException extends ValsaFenException {
    private final String contentProtectionIntegrationId;
    private final int errorType;
    private final String type;
    private final String src;
    private final int keySystemCode;

    public ContentProtectionException(ErrorCode code, String message, String contentProtectionIntegrationId,
                                      int errorType, String type, String src, int keySystemCode) {
        super(code, message);
        this.contentProtectionIntegrationId = contentProtectionIntegrationId;
        this.errorType = errorType;
        this.type = type;
        this.src = src;
        this.keySystemCode = keySystemCode;
    }

    public String getContentProtectionIntegrationId() {
        return contentProtectionIntegrationId;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getType() {
        return type;
    }

    public String getSrc() {
        return src;
    }

    public int getKeySystemCode() {
        return keySystemCode;
    }
}
