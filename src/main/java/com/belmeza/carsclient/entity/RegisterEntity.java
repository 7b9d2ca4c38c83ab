/*
 * Mutable holder of a one-byte cmd and a describe text, both read and written through plain
 * getters and setters.
 */
package com.belmeza.carsclient.entity;

public class RegisterEntity extends BaseEntity
{
    private byte cmd;
    private String describe;

    public byte getCmd()
    {
        return cmd;
    }

    public void setCmd(byte cmd)
    {
        this.cmd = cmd;
    }

    public String getDescribe()
    {
        return describe;
    }

    public void setDescribe(String describe)
    {
        this.describe = describe;
    }
}
