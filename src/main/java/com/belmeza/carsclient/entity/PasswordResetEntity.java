/*
 * Wraps a one-byte reset result. getContent maps CMD on each call: 0x00 gives the success text,
 * 0x01 the failure text, and any other byte an empty string.
 */
package com.belmeza.carsclient.entity;

public class PasswordResetEntity extends BaseEntity
{
    private byte CMD;
    private String content;

    public String getContent()
    {
        String result = "";
        if (CMD == 0x00)
        {
            result = "成功";
        }
        else if (CMD == 0x01)
        {
            result = "失败";
        }
        return result;
    }

    public byte getCMD()
    {
        return CMD;
    }

    public void setCMD(byte CMD)
    {
        this.CMD = CMD;
    }

    public PasswordResetEntity(byte CMD)
    {
        this.CMD = CMD;
    }
}
