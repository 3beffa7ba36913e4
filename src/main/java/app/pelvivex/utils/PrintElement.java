/*
 * Builds one print job in several forms at once and returns the form that matches the device flags
 * in PubVariable. Each addText or addQrCode call appends to a PrintScriptUtil script and appends
 * an SposBean to the list inside sposData. When bLeShua is set, it also writes straight into a
 * PrinterContent. setTextSize stores the size that later rows pick up, so it must come before the
 * rows it should affect. toString picks the output: the script string, the JSON of sposData, or,
 * for bLianDiPos with bLeShua, a print request sent to the SDK with an empty string returned.
 */
package app.pelvivex.utils;

import com.alibaba.fastjson.JSON;
import com.yeahka.shouyintong.sdk.action.PrinterTicket;
import com.yeahka.shouyintong.sdk.api.SytApi;
import com.yeahka.shouyintong.sdk.api.SytFactory;
import com.yeahka.shouyintong.sdk.printer.PrinterContent;
import com.yeahka.shouyintong.sdk.utils.PosAppUtils;

import java.util.List;

public class PrintElement {
    /**
     * Created only when bLeShua is true at construction, and every use is guarded by bLeShua, so
     * the flag must not turn on after this object is built or those calls meet a null printer.
     */
    private PrinterContent printer;
    private PrintScriptUtil psu;
    /**
     * Current size code from ScriptConstant, starting at NORMAL, read when each SposBean is built.
     */
    private String textSize;

    private SposData sposData;
    /**
     * The same list object as sposData.spos, so beans added here end up in the JSON that toString
     * serializes.
     */
    private List<SposBean> spoBeanList;

    public PrintElement() {
        psu = new PrintScriptUtil();
        textSize = ScriptConstant.NORMAL;
        sposData = new SposData();
        spoBeanList = sposData.spos;

        if (PubVariable.bLeShua) {
            printer = new PrinterContent();
        }
    }

    /**
     * Maps SMALL, NORMAL and LARGE to "1", "2" and "3". Any other code, such as SMALL_NORMAL,
     * falls back to "2". A null input throws NullPointerException from the string switch.
     */
    private String YLSWTextSize2SB(String sIn) {
        String sOut = "2";
        switch (sIn) {
            case ScriptConstant.SMALL:
                sOut = "1";
                break;
            case ScriptConstant.NORMAL:
                sOut = "2";
                break;
            case ScriptConstant.LARGE:
                sOut = "3";
                break;
        }
        return sOut;
    }

    /**
     * Maps LEFT, CENTER and RIGHT to "left", "center" and "right". Unknown codes fall back to
     * "left".
     */
    private String YLSWAlign2SB(String sIn) {
        //对齐 左对齐[left] 居中[center] 右对齐[right]
        String sOut = "left";
        switch (sIn) {
            case ScriptConstant.LEFT:
                sOut = "left";
                break;
            case ScriptConstant.CENTER:
                sOut = "center";
                break;
            case ScriptConstant.RIGHT:
                sOut = "right";
                break;
        }
        return sOut;
    }

    /**
     * Integer font size for PrinterContent: SMALL 0, NORMAL 1, LARGE 2, and 1 for anything else.
     */
    private int LeShuaTextSize2SB(String sIn) {
        int sOut = 1;
        switch (sIn) {
            case ScriptConstant.SMALL:
                sOut = 0;
                break;
            case ScriptConstant.NORMAL:
                sOut = 1;
                break;
            case ScriptConstant.LARGE:
                sOut = 2;
                break;
        }
        return sOut;
    }

    /**
     * Integer alignment for PrinterContent: LEFT 0, CENTER 1, RIGHT 2, and 0 for anything else.
     */
    private int LeShuaAlign2SB(String sIn) {
        int sOut = 0;
        switch (sIn) {
            case ScriptConstant.LEFT:
                sOut = 0;
                break;
            case ScriptConstant.CENTER:
                sOut = 1;
                break;
            case ScriptConstant.RIGHT:
                sOut = 2;
                break;
        }
        return sOut;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
        // The same size code is passed as both arguments.
        this.psu.setNextFormat(textSize, textSize);
        if (PubVariable.bLeShua) {
            this.printer.setFontSize(LeShuaTextSize2SB(textSize));
        }
    }

    public void addText(String align, String text) {
        //可以加txt文本
        this.psu.addText(align, text);

        // Bean fields in order are position, content, type "txt", bold "0", height "1", italic
        // "0", offset "0" and size from textSize; for example, align CENTER with textSize LARGE
        // gives position "center" and size "3".
        this.spoBeanList.add(new SposBean(YLSWAlign2SB(align), text, "txt", "0", "1", "0", "0", this.YLSWTextSize2SB(this.textSize)));

        if (PubVariable.bLeShua) {
            // Alignment is set before every row, so each row uses its own align argument.
            this.printer.setAlignment(LeShuaAlign2SB(align));
            this.printer.printlnText(text);
        }
    }

    public void addQrCode(String align, String text) {
        //可以加qrcode二维码
        this.psu.addQrcode(align, text);
        // Same fixed flags as a text row, but with type "two-dimension" so the content is printed
        // as a QR code.
        this.spoBeanList.add(new SposBean(YLSWAlign2SB(align), text, "two-dimension", "0", "1", "0", "0", this.YLSWTextSize2SB(this.textSize)));

        if (PubVariable.bLeShua) {
            this.printer.setAlignment(LeShuaAlign2SB(align));
            this.printer.printQRCode(text);
        }
    }

    /**
     * Adds blank space in a form chosen by the device flags: one empty row for bYinLianShangWu,
     * five blank lines for bLeShua, or four beans for bSunMiPos. Other flag combinations add
     * nothing.
     */
    public void scrollPage() {
        if (PubVariable.bLianDiPos) {
            if (PubVariable.bYinLianShangWu) {
                // Goes through addText, so the empty row also lands in the bean list.
                this.addText(ScriptConstant.LEFT, "");
            }
            else if (PubVariable.bLeShua) {
                this.printer.printBlankLine(5);
            }
        }
        else if (PubVariable.bSunMiPos) {
            // Each bean holds a full-width space with height "2" and size "2", giving four
            // double-height blank rows. They are appended directly, so the script is untouched.
            this.spoBeanList.add(new SposBean("left", "　", "txt", "0", "2", "0", "0", "2"));
            this.spoBeanList.add(new SposBean("left", "　", "txt", "0", "2", "0", "0", "2"));
            this.spoBeanList.add(new SposBean("left", "　", "txt", "0", "2", "0", "0", "2"));
            this.spoBeanList.add(new SposBean("left", "　", "txt", "0", "2", "0", "0", "2"));
        }
    }

    @Override
    public String toString() {
        // Stays "" on the bLeShua path and for devices with none of the checked flags.
        String sResult = "";
        if (PubVariable.bLianDiPos) {
            if (PubVariable.bYinLianShangWu) {
                sResult = this.psu.getString();
            } else if (PubVariable.bLeShua) {
                // Each call sends a new request, so calling toString twice sends the same content
                // twice.
                SytApi sytApi = SytFactory.getInstance().getSytIml(PosAppUtils.getContext());
                PrinterTicket.Req printerTicket = new PrinterTicket.Req();
                printerTicket.printerContent = printer;
                sytApi.sendReq(printerTicket);
            }
        }
        else if (PubVariable.bSunMiPos) {
            // fastjson serializes the public spos field, giving an object with a spos array of
            // beans.
            sResult = JSON.toJSONString(this.sposData);
        }
        return sResult;
    }
}
