/*
 * Builds print content for two POS types at once. Each addText feeds PrintScriptUtil and also
 * appends a SposBean to sposData's list. toString picks the output from PubVariable flags: the
 * script string for bIsYinLianShangWuPos, sposData as JSON for bIsSaoBeiPos, and an empty string
 * otherwise. Call setTextSize before the addText calls it should affect, because the current size
 * is read on each append.
 */
package app.pelvivex.utils;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class PrintUtils {
    private PrintScriptUtil psu;
    private SposData sposData;
    private List<SposBean> spoBeanList;
    private Activity activity;

    private String textSize = "n";

    public PrintUtils(Activity activity){
        this.activity = activity;
        psu = new PrintScriptUtil();
        sposData = new SposData();
        // spoBeanList refers to the same list object as sposData.spos, so beans appended here
        // appear in the JSON.
        spoBeanList = sposData.spos;
    }
    public void setTextSize(String _textSize){
        this.textSize = _textSize;
        psu.setNextFormat(_textSize,_textSize);
    }
    public void addText(String align,String text) {
        psu.addText(align,text);
        // Example: addText("c", "Total") with textSize "l" adds a bean with "center" and size "3".
        spoBeanList.add(new SposBean(YLSWAlign2SB(align),text,"txt","0","1","0","0",YLSWTextSize2SB(textSize)));
    }
    public void scrollPage(){
        //追加空行走纸
        if(PubVariable.bIsYinLianShangWuPos) {
            // Adds one empty line through addText, which also appends a bean.
            addText("l","");
        } else if(PubVariable.bIsSaoBeiPos) {
            // Appends four blank bean lines directly and does not touch psu.
            spoBeanList.add(new SposBean("left","　","txt","0","2","0","0","2"));
            spoBeanList.add(new SposBean("left","　","txt","0","2","0","0","2"));
            spoBeanList.add(new SposBean("left","　","txt","0","2","0","0","2"));
            spoBeanList.add(new SposBean("left","　","txt","0","2","0","0","2"));
        }
    }
    @Override
    public String toString() {
        String sResult = "";
        // The YinLianShangWu flag is checked first, so if both flags are set the script string is
        // returned.
        if(PubVariable.bIsYinLianShangWuPos) {
            sResult = psu.getString();
        } else if(PubVariable.bIsSaoBeiPos) {
            sResult =  JSON.toJSONString(sposData);
        }

        return sResult;
    }
    private String YLSWAlign2SB(String yinlianshangwu_align){
        String result = "left";
        // Any unknown align code falls back to "left".
        switch (yinlianshangwu_align){
            case "l": result = "left";break;
            case "c": result = "center";break;
            case "r": result = "right";break;
        }
        return result;
    }
    private String YLSWTextSize2SB(String yinlianshangwu_textSize){
        String result = "2";
        // Any unknown size code falls back to "2", the same as "n".
        switch (yinlianshangwu_textSize){
            case "s": result = "1";break;
            case "n": result = "2";break;
            case "l": result = "3";break;
        }
        return result;
    }
}
