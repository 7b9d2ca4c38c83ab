/*
 * Carries the text of a network error, set in the constructor.
 */
package com.belmeza.carsclient.entity;

public class NetErr extends BaseEntity
{
    private String err_msg;

    public NetErr(String err_msg)
    {
        this.err_msg = err_msg;
    }

    public String getErr_msg()
    {
        return err_msg;
    }
}
