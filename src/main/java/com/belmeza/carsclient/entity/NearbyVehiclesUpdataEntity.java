/*
 * Carries a position update for one vehicle, keyed by SN, with its coordinates and orientation. It
 * uses the same integer coordinate encoding and getLatLng conversion as NearbyVehiclesEntity but
 * has no plate, phone or distance.
 */
package com.belmeza.carsclient.entity;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.utils.MapUtils;

import java.math.BigDecimal;

public class NearbyVehiclesUpdataEntity extends BaseEntity
{
    private String SN;
    private int longitude = 0;
    private int latitude = 0;
    private short orientation;

    public NearbyVehiclesUpdataEntity(String SN, int longitude, int latitude, short orientation)
    {
        this.SN = SN;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientation = orientation;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public int getLatitude()
    {
        return latitude;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    /**
     * Each value is divided by 100000 and rounded half-up to five places before
     * MapUtils.convertLatLng, so a longitude of 12145678 becomes 121.45678; a coordinate left at 0
     * converts to 0.0.
     */
    public LatLng getLatLng()
    {
        return MapUtils.convertLatLng(new BigDecimal(latitude / 100000.0).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(), new BigDecimal(longitude / 100000.0).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public String getSN()
    {
        return SN;
    }

    public void setSN(String SN)
    {
        this.SN = SN;
    }

    public short getOrientation()
    {
        return orientation;
    }

    public void setOrientation(short orientation)
    {
        this.orientation = orientation;
    }

    @Override
    public String toString()
    {
        return "NearbyVehiclesEntity{" +
                ", SN='" + SN + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", orientation=" + orientation +
                '}';
    }
}
