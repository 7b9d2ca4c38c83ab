// Stand-in for the AMap SDK's GeocodeResult: the forward-geocode result type (the app only implements its callback).
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
