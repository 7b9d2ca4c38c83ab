/*
 * Holds a login reply's msg_code and msg_info, set once in the constructor and read through
 * getters.
 */
package com.belmeza.carsclient.entity;

public class LoginResponEntity extends BaseEntity
{
    private int msg_code;
    private String msg_info;

    public LoginResponEntity(int msg_code, String msg_info)
    {
        this.msg_code = msg_code;
        this.msg_info = msg_info;
    }

    public int getMsg_code()
    {
        return msg_code;
    }

    public String getMsg_info()
    {
        return msg_info;
    }
}
