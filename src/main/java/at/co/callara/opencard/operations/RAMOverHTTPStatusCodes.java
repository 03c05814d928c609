/*
 * Numeric status codes for the remote terminal; the shown operations send only STATUS_UPDATE,
 * through getCode.
 */
package at.co.callara.opencard.operations;

public enum RAMOverHTTPStatusCodes {

    OK(0),
    DATA_AVAILABLE(1),
    STATUS_UPDATE(4),
    REGISTRATION_REQUIRED(-10),
    GENERAL_ERROR(-11),
    CARD_COMMUNICATION_ERROR(-13),
    UNSUPPORTED_CARD(-15),
    INVALID_CARD(-16);

    public final int rc;

    RAMOverHTTPStatusCodes(int code)
    {
        this.rc = code;
    }

    public int getCode()
    {
        return rc;
    }
}
