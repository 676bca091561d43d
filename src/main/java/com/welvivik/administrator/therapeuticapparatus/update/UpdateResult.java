/*
 * JsonResult holding a server's version answer: device type, version number, description and
 * download URL, each a mutable string with a getter and a setter. The no-argument constructor
 * leaves every field null, and UpdateUtil's download task uses such an instance as its success
 * marker.
 */
package com.welvivik.administrator.therapeuticapparatus.update;

import com.welvivik.administrator.therapeuticapparatus.update.http.JsonResult;

public class UpdateResult implements JsonResult
{
    //设备类型
    private String Version_Type;
    //版本号
    private String Version_No;

    //更新说明
    private String Version_Description;
    //下载地址
    private String Version_Update_Url;

    public UpdateResult()
    {
    }

    /**
     * Version_Type is not set here and stays null until setVersion_Type is called.
     */
    public UpdateResult(String version_No, String version_Description, String version_Update_Url)
    {
        Version_No = version_No;
        Version_Description = version_Description;
        Version_Update_Url = version_Update_Url;
    }

    public String getVersion_Type() {
        return Version_Type;
    }

    public void setVersion_Type(String version_Type) {
        Version_Type = version_Type;
    }

    public String getVersion_No() {
        return Version_No;
    }

    public void setVersion_No(String version_No) {
        Version_No = version_No;
    }

    public String getVersion_Description() {
        return Version_Description;
    }

    public void setVersion_Description(String version_Description) {
        Version_Description = version_Description;
    }

    public String getVersion_Update_Url() {
        return Version_Update_Url;
    }

    public void setVersion_Update_Url(String version_Update_Url) {
        Version_Update_Url = version_Update_Url;
    }
}
