/*
 * Pairs a status code with a message text chosen from that code.
 */
package com.belmeza.carsclient.entity;

public class VehicleStatusEntity extends BaseEntity
{
    private VehicleStatusEntity()
    {
    }

    private VehicleStatusEntity(int code, String Msg)
    {
    }

    private int Code;
    private String Msg;

    /**
     * Codes 1 to 3 map to messages, and any other code leaves Msg null until setMsg is called; the
     * other constructors are private, so this one is the only public way in.
     */
    public VehicleStatusEntity(int code)
    {
        this.Code = code;
        switch (code)
        {
            case 1:
                Msg = "等车";
                break;
            case 2:
                Msg = "上车";
                break;
            case 3:
                Msg = "行程结束";
                break;
            default:
                break;
        }
    }

    public int getCode()
    {
        return Code;
    }

    public void setCode(int code)
    {
        Code = code;
    }

    public String getMsg()
    {
        return Msg;
    }

    public void setMsg(String msg)
    {
        Msg = msg;
    }
}
