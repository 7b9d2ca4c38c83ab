/*
 * Bundles the start and end of a ride call as address text and as map coordinates, all set in the
 * constructor. Only the two address strings have getters.
 */
package com.belmeza.carsclient.entity;

import com.amap.api.maps.model.LatLng;

public class EnsureCallingDataEntity extends BaseEntity
{
    private String startAddress;
    private String endAddress;
    private LatLng start;
    private LatLng end;

    public EnsureCallingDataEntity(String startAddress, String endAddress, LatLng start, LatLng end)
    {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.start = start;
        this.end = end;
    }

    public String getStartAddress()
    {
        return startAddress;
    }

    public String getEndAddress()
    {
        return endAddress;
    }
}
