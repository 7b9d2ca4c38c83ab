/*
 * Holds a client state code, its description and an optional vehicle record; unlike most entities
 * here it does not extend BaseEntity, so it is not Serializable through it.
 */
package com.belmeza.carsclient.entity;

public class ClientStateEntity
{
    private int state;
    private String dscr;
    private CallVehiclesEntity vehiclesEntity;

    public CallVehiclesEntity getVehiclesEntity()
    {
        return vehiclesEntity;
    }

    public void setVehiclesEntity(CallVehiclesEntity vehiclesEntity)
    {
        this.vehiclesEntity = vehiclesEntity;
    }

    public ClientStateEntity(int state, String dscr, CallVehiclesEntity vehiclesEntity)
    {
        this.state = state;
        this.dscr = dscr;
        this.vehiclesEntity = vehiclesEntity;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getDscr()
    {
        return dscr;
    }

    public void setDscr(String dscr)
    {
        this.dscr = dscr;
    }

    /**
     * This constructor leaves vehiclesEntity null, so getVehiclesEntity callers must handle a
     * missing vehicle.
     */
    public ClientStateEntity(int state, String dscr)
    {
        this.state = state;
        this.dscr = dscr;
    }
}
