// Stand-in for Amazon APS's DTBAdResponse (the Amazon Publisher Services SDK is not served here):
// the bid an APS request returned, handed on to MAX as a local extra parameter.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String bidId;

    public DTBAdResponse(String bidId) {
        this.bidId = bidId;
    }

    @Override
    public String toString() {
        return "DTBAdResponse(" + bidId + ")";
    }
}
