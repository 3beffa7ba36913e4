/*
 * Response with err, msg and a single Prompt string, all empty initially.
 */
package app.pelvivex.http.result;

public class GetRoomPromptResult {
    public String err = "";
    public String msg = "";

    public String Prompt = "";
}
