/*
 * Holds one order-history record: order time, vehicle number, and a start and end point kept three
 * ways, as degree doubles, as integers scaled by 100000, and as map LatLng values. Setting an
 * integer coordinate also rounds it to five decimals and writes the matching double, while setting
 * a LatLng overwrites both doubles of that point. initLatLng reads the doubles, so it has to run
 * after the coordinates are filled; it replaces each nonzero point with the result of
 * MapUtils.convertLatLng. The lists field lets one instance carry a list of records.
 */
package com.belmeza.carsclient.entity;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.utils.MapUtils;

import java.math.BigDecimal;
import java.util.List;

public class VehiclesOrderHistory extends BaseEntity {

    String orderTime;

    String vehicleNumber;

    /**
     * Start point in degrees; written by setLongitudeIntStart and setLatitudeIntStart, and
     * overwritten later by setGDLatLngStart.
     */
    double longitudeStart;
    double latitudeStart;
    /**
     * Raw start coordinate scaled by 100000; it keeps the value as given even after initLatLng
     * changes the doubles.
     */
    int longitudeIntStart;
    int latitudeIntStart;
    /**
     * Start point after MapUtils.convertLatLng; stays null until initLatLng finds both start
     * doubles nonzero.
     */
    LatLng GDLatLngStart;

    double longitudeEnd;
    double latitudeEnd;
    int longitudeIntEnd;
    int latitudeIntEnd;
    LatLng GDLatLngEnd;

    /**
     * Nested records set through the list constructor or setLists, separate from this instance's
     * own fields.
     */
    List<VehiclesOrderHistory> lists;

    public List<VehiclesOrderHistory> getLists() {
        return lists;
    }

    public void setLists(List<VehiclesOrderHistory> lists) {
        this.lists = lists;
    }

    public VehiclesOrderHistory(List<VehiclesOrderHistory> lists) {
        this.lists = lists;
    }

    public VehiclesOrderHistory() {
    }


    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }


    public double getLongitudeStart() {
        return longitudeStart;
    }

    public void setLongitudeStart(double longitudeStart) {
        this.longitudeStart = longitudeStart;
    }

    public double getLatitudeStart() {
        return latitudeStart;
    }

    public void setLatitudeStart(double latitudeStart) {
        this.latitudeStart = latitudeStart;
    }

    public int getLongitudeIntStart() {
        return longitudeIntStart;
    }

    public void setLongitudeIntStart(int longitudeIntStart) {
        this.longitudeIntStart = longitudeIntStart;
        // new BigDecimal(double) takes the exact binary value of the quotient, and setScale(5,
        // HALF_UP) trims it to five places, so 11632145 gives 116.32145; the other three int
        // setters do the same.
        BigDecimal bigDecimal = new BigDecimal(longitudeIntStart / 100000.0);
        double d = bigDecimal.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        setLongitudeStart(d);
    }

    public void setLatitudeIntStart(int latitudeIntStart) {
        this.latitudeIntStart = latitudeIntStart;
        BigDecimal bigDecimal = new BigDecimal(latitudeIntStart / 100000.0);
        double d = bigDecimal.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        setLatitudeStart(d);
    }

    public void setLongitudeIntEnd(int longitudeIntEnd) {
        this.longitudeIntEnd = longitudeIntEnd;
        BigDecimal bigDecimal = new BigDecimal(longitudeIntEnd / 100000.0);
        double d = bigDecimal.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        setLongitudeEnd(d);
    }

    public int getLatitudeIntStart() {
        return latitudeIntStart;
    }

    public LatLng getGDLatLngStart() {
        return GDLatLngStart;
    }

    /**
     * Replaces the start doubles with the given point; a null argument throws NullPointerException
     * on .latitude.
     */
    public void setGDLatLngStart(LatLng GDLatLngStart) {
        this.GDLatLngStart = GDLatLngStart;
        setLatitudeStart(GDLatLngStart.latitude);
        setLongitudeStart(GDLatLngStart.longitude);
    }

    public void setLatitudeIntEnd(int latitudeIntEnd) {
        this.latitudeIntEnd = latitudeIntEnd;
        BigDecimal bigDecimal = new BigDecimal(latitudeIntEnd / 100000.0);
        double d = bigDecimal.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        setLatitudeEnd(d);
    }

    public double getLongitudeEnd() {
        return longitudeEnd;
    }

    public void setLongitudeEnd(double longitudeEnd) {
        this.longitudeEnd = longitudeEnd;
    }

    public double getLatitudeEnd() {
        return latitudeEnd;
    }

    public void setLatitudeEnd(double latitudeEnd) {
        this.latitudeEnd = latitudeEnd;
    }

    public int getLongitudeIntEnd() {
        return longitudeIntEnd;
    }

    public int getLatitudeIntEnd() {
        return latitudeIntEnd;
    }

    public LatLng getGDLatLngEnd() {
        return GDLatLngEnd;
    }

    public void setGDLatLngEnd(LatLng GDLatLngEnd) {
        this.GDLatLngEnd = GDLatLngEnd;
        setLatitudeEnd(GDLatLngEnd.latitude);
        setLongitudeEnd(GDLatLngEnd.longitude);
    }

    public void initLatLng() {
        // Zero in either coordinate is treated as unset, so that point is left unconverted and its
        // LatLng stays null.
        if (this.longitudeStart != 0 && this.latitudeStart != 0) {
            LatLng latLng = MapUtils.convertLatLng(this.latitudeStart, this.longitudeStart);
            setGDLatLngStart(latLng);
        }
        if (this.longitudeEnd != 0 && this.latitudeEnd != 0) {
            LatLng latLng = MapUtils.convertLatLng(this.latitudeEnd, this.longitudeEnd);
            setGDLatLngEnd(latLng);
        }
    }
}
