package app.pelvivex.http.entity;

/**
 * Web page request sent to MainActivity (msg 17), which hands it to the page to open. params holds
 * the page's parameters as a JSON string.
 */
public class AndroidCallJs2Web {
    public String method = "openPage";
    public String page = "";
    public String params = "";
}
