package com.ralnevio.common.http;

/**
 * Carries one raw request from the core, or the response that goes back to it.
 */
public class RequestResponseData {
    /**
     * Null until set; whoever reads it casts it to the type the other side put in.
     */
    private Object requestResponse;

    public Object getRequestResponse() {
        return requestResponse;
    }

    public void setRequestResponse(Object requestResponse) {
        this.requestResponse = requestResponse;
    }
}
