package app.pelvivex.http.entity;

/**
 * UIS_PAD_Set holds the RootColor JSON.
 */
public class UISet {
    public String UIS_Name = "";
    public String UIS_LogoURL = "";
    public String UIS_PAD_Set = "";
}
