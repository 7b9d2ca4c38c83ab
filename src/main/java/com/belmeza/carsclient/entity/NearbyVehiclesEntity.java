/*
 * Describes one nearby vehicle, or, through the list constructor, wraps a batch of them. Positions
 * are stored as integers in units of 1/100000 degree. getLatLng turns them into a map coordinate,
 * and getCountDistance measures kilometres from MainActivity2.myFristLocation.
 */
package com.belmeza.carsclient.entity;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.utils.MapUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class NearbyVehiclesEntity extends BaseEntity
{
    private String carNumber;
    private String SN;
    private String telPhone;
    /**
     * Zero marks an unset coordinate, and getCountDistance treats either one being zero as having
     * no position.
     */
    private int longitude = 0;
    private int latitude = 0;
    private short orientation;
    private List<NearbyVehiclesEntity> nearbyVehiclesEntities;

    public NearbyVehiclesEntity(String carNumber, String SN, String telPhone, int longitude, int latitude, short orientation)
    {
        this.carNumber = carNumber;
        this.SN = SN;
        this.telPhone = telPhone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientation = orientation;
    }

    /**
     * Builds a container only: every per-vehicle field keeps its default (null or 0), and toString
     * does not print the list.
     */
    public NearbyVehiclesEntity(List<NearbyVehiclesEntity> nearbyVehiclesEntities)
    {
        this.nearbyVehiclesEntities = nearbyVehiclesEntities;
    }

    public List<NearbyVehiclesEntity> getNearbyVehiclesEntities()
    {
        return nearbyVehiclesEntities;
    }

    public void setNearbyVehiclesEntities(List<NearbyVehiclesEntity> nearbyVehiclesEntities)
    {
        this.nearbyVehiclesEntities = nearbyVehiclesEntities;
    }

    /**
     * Divides each integer by 100000, rounds half-up to five decimals and passes latitude first to
     * MapUtils.convertLatLng; for example 3123456 becomes 31.23456.
     */
    public LatLng getLatLng()
    {
        return MapUtils.convertLatLng(new BigDecimal(latitude / 100000.0).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(), new BigDecimal(longitude / 100000.0).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public String getCarNumber()
    {
        return carNumber;
    }

    public void setCarNumber(String carNumber)
    {
        this.carNumber = carNumber;
    }

    public String getSN()
    {
        return SN;
    }

    public void setSN(String SN)
    {
        this.SN = SN;
    }

    public String getTelPhone()
    {
        return telPhone;
    }

    public void setTelPhone(String telPhone)
    {
        this.telPhone = telPhone;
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

    public short getOrientation()
    {
        return orientation;
    }

    public void setOrientation(short orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Returns the straight-line distance in kilometres with one decimal, so 2360 m gives "2.4". It
     * returns "0" when MainActivity2.myFristLocation is null or either coordinate is zero.
     */
    public String getCountDistance()
    {
        String res = "0";
        if (MainActivity2.myFristLocation != null && longitude != 0 && latitude != 0)
        {
            float distance = AMapUtils.calculateLineDistance(MainActivity2.myFristLocation, getLatLng());
            DecimalFormat format = new DecimalFormat("0.0");
            // The float divisor keeps the fraction; calculateLineDistance reports metres.
            res = format.format(distance / (float) 1000);
            return res;
        }
        return res;
    }

    @Override
    public String toString()
    {
        return "NearbyVehiclesEntity{" +
                "carNumber='" + carNumber + '\'' +
                ", SN='" + SN + '\'' +
                ", telPhone='" + telPhone + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", orientation=" + orientation +
                '}';
    }
}
