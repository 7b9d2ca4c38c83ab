/*
 * Mutable holder of a register reply: a one-byte cmd, a describe text and a code string, each with
 * a plain getter and setter and no checks.
 */
package com.belmeza.carsclient.entity;

public class RegisterResponseEntity extends BaseEntity
{
    private byte cmd;
    private String describe;
    private String code;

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

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }
}
