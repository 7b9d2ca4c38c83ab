/*
 * Carries an int code set in the constructor.
 */
package com.belmeza.carsclient.entity;

public class CallOrderCancelEntity extends BaseEntity
{
    private int code;

    public CallOrderCancelEntity(int code)
    {
        this.code = code;
    }
}
