/*
 * Stands in for pjsip's pjsua2 native library (not served here): SIP status codes; the value is the SIP number.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_status_code extends SwigEnum {
    /**
     * Only a subset of pjsip's status codes is defined in this stub, unlike the library, which
     * also defines others such as 302 and 488.
     */
    public final static pjsip_status_code PJSIP_SC_NULL = new pjsip_status_code("PJSIP_SC_NULL", 0);
    public final static pjsip_status_code PJSIP_SC_TRYING = new pjsip_status_code("PJSIP_SC_TRYING", 100);
    public final static pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
    public final static pjsip_status_code PJSIP_SC_PROGRESS = new pjsip_status_code("PJSIP_SC_PROGRESS", 183);
    public final static pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
    public final static pjsip_status_code PJSIP_SC_UNAUTHORIZED = new pjsip_status_code("PJSIP_SC_UNAUTHORIZED", 401);
    public final static pjsip_status_code PJSIP_SC_FORBIDDEN = new pjsip_status_code("PJSIP_SC_FORBIDDEN", 403);
    public final static pjsip_status_code PJSIP_SC_NOT_FOUND = new pjsip_status_code("PJSIP_SC_NOT_FOUND", 404);
    public final static pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = new pjsip_status_code("PJSIP_SC_REQUEST_TIMEOUT", 408);
    public final static pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code("PJSIP_SC_BUSY_HERE", 486);
    public final static pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = new pjsip_status_code("PJSIP_SC_REQUEST_TERMINATED", 487);
    public final static pjsip_status_code PJSIP_SC_INTERNAL_SERVER_ERROR = new pjsip_status_code("PJSIP_SC_INTERNAL_SERVER_ERROR", 500);
    public final static pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_SERVICE_UNAVAILABLE", 503);
    public final static pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

    private pjsip_status_code(String name, int value) {
        super(name, value);
    }
}
