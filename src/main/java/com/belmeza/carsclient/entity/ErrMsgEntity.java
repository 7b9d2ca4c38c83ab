/*
 * Pairs a numeric error code with a fixed message text chosen from that code.
 */
package com.belmeza.carsclient.entity;

public class ErrMsgEntity extends BaseEntity
{
    private ErrMsgEntity()
    {
    }

    private ErrMsgEntity(int errCode, String errMsg)
    {
    }

    /**
     * Codes 1 to 8 each get their own message, and any other code leaves errMsg null until
     * setErrMsg is called. The other constructors are private, so this one is the only way to
     * build an instance from outside.
     */
    public ErrMsgEntity(int errCode)
    {
        this.errCode = errCode;
        switch (errCode)
        {
            case 1:
                errMsg = "校验错误";
                break;
            case 2:
                errMsg = "未登录";
                break;
            case 3:
                errMsg = "用户不存在";
                break;
            case 4:
                errMsg = "用户是登录状态";
                break;
            case 5:
                errMsg = "数据库错误";
                break;
            case 6:
                errMsg = "上个订单未完成";
                break;
            case 7:
                errMsg = "取消失败";
                break;
            case 8:
                errMsg = "周围没有车";
                break;
            default:
                break;
        }
    }

    private int errCode;
    private String errMsg;

    public int getErrCode()
    {
        return errCode;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }
}
