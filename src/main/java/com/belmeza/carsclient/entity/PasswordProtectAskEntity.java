/*
 * Holds the issue text of a password-protection question, set in the constructor.
 */
package com.belmeza.carsclient.entity;

public class PasswordProtectAskEntity extends BaseEntity
{
    private String issue;

    public PasswordProtectAskEntity(String issue)
    {
        this.issue = issue;
    }

    public String getIssue()
    {
        return issue;
    }
}
