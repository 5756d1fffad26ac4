/*
 * Plain holder for one app's name, image URL and link URL. Each field stays null until its setter
 * runs, and each getter returns whatever was last stored.
 */
package com.midevex.moonlightlivewallpaper;

public class AppInfo {

    private String appName;
    private String imgUrl;
    private String appUrl;

    public String getAppName()
    {
        return appName;
    }

    public String getAppUrl()
    {
        return appUrl;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setAppName(String Name)
    {
        appName = Name;
    }

    public void setAppUrl(String url)
    {
        appUrl = url;
    }

    public void setImgUrl(String img)
    {
        imgUrl = img;
    }
}
