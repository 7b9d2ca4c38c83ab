/*
 * Carries a vehicle's plate number, SN and phone number, fixed in the constructor; plate and phone
 * have getters.
 */
package com.belmeza.carsclient.entity;

public class CallVehiclesEntity extends BaseEntity
{
    private String carNumber;
    private String SN;
    private String telPhone;

    public CallVehiclesEntity(String carNumber, String SN, String telPhone)
    {
        this.carNumber = carNumber;
        this.SN = SN;
        this.telPhone = telPhone;
    }

    public String getCarNumber()
    {
        return carNumber;
    }

    public String getTelPhone()
    {
        return telPhone;
    }
}
