package com.belmeza.carsclient.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A trip point with a zero latitude counts as unset and is shown as the server sent it. */
public class EntityRulesTest {

    @Test
    public void aZeroLatitudeCountsAsUnset() {
        VehiclesOrderHistory h = new VehiclesOrderHistory();
        // Coordinates are ints scaled by 100000: -7400600 gives -74.006.
        h.setLongitudeIntEnd(-7400600);
        h.setLatitudeIntEnd(0);
        h.initLatLng();
        // A zero latitude leaves no converted point, even though the longitude is set.
        assertNull(h.getGDLatLngEnd());
        assertEquals(-74.006, h.getLongitudeEnd(), 0);
    }
}
