package app.pelvivex.http.result;

public class CheckMaiSongMD5Result {
    public String err = "";
    public String msg = "";

    /**
     * Where the next 买送 check starts; must be past the item just checked.
     */
    public int index = 0;
}
