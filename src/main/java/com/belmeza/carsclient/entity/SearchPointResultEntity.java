/*
 * Holds one place search result: a short name, a full address and the coordinate, all set by the
 * constructor and replaceable through setters. The LatLng reference is stored as given, and
 * nothing here checks for null or derives one field from another.
 */
package com.belmeza.carsclient.entity;

import com.amap.api.maps.model.LatLng;

public class SearchPointResultEntity extends BaseEntity
{
    private String addressSimpeName;//地点名称简要
    private String addressDetailsName;//地址详细
    private LatLng addressLatLng;//地址的经纬度

    public String getAddressSimpeName()
    {
        return addressSimpeName;
    }

    public void setAddressSimpeName(String addressSimpeName)
    {
        this.addressSimpeName = addressSimpeName;
    }

    public String getAddressDetailsName()
    {
        return addressDetailsName;
    }

    public void setAddressDetailsName(String addressDetailsName)
    {
        this.addressDetailsName = addressDetailsName;
    }

    public LatLng getAddressLatLng()
    {
        return addressLatLng;
    }

    public void setAddressLatLng(LatLng addressLatLng)
    {
        this.addressLatLng = addressLatLng;
    }

    public SearchPointResultEntity(String addressSimpeName, String addressDetailsName, LatLng addressLatLng)
    {
        this.addressSimpeName = addressSimpeName;
        this.addressDetailsName = addressDetailsName;
        this.addressLatLng = addressLatLng;
    }
}
