/*
 * Describes a food entry and can pass between Android components as a Parcelable. The
 * four-argument constructor makes a different kind of entry: it sets viewType to 1 and carries
 * only FT_ID, FT_Name and the two top values, leaving the food fields at their defaults.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel stores values by position, not by name.
 */
package app.pelvivex.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Food implements Parcelable {
    public String CPYQ_ID;
    public String FD_DanWei;
    public String FD_ID;
    public String FD_MaiCount;
    public String FD_MaiSongGuoDiXiao;
    public String FD_MaiSongKeLeiJia;
    public String FD_Name;
    public String FD_GuiGe = "";
    public String FD_PicUID = "";
    public float FD_Price = 0;
    public float FD_SetPrice = 0;
    public float DefaultFoodPrice = 0;
    public float FD_VipPrice = 0;
    public String FD_SongCount;
    public String FT_CunJiuFlag;
    public String FT_CunJiuTianShu_KaiPing;
    public String FT_Flag;
    public String FT_ID = "";
    public String FT_Name = "";
    /**
     * 0 after the no-argument constructor and 1 after the four-argument one.
     */
    public int viewType = 0;
    public int textModeTop = 0;
    public int imageModeTop = 0;
    public int IsHot = 0;//热销
    public String RowVer;
    public String SoldOut = "";
    public String TypeFlag = "";
    public String BuyFree = "";
    public int FD_ZuiShaoXianDianShu = 0;
    public int FD_KeGaiDanJia = 0;
    public int FD_ShiJiaFlag = 0;
    public int FT_CanDisCount = 0;

    public Food() {
    }

    public Food(int top, int imageTop, String ftID, String ftName) {
        this.viewType = 1;
        this.textModeTop = top;
        this.imageModeTop = imageTop;
        this.FT_ID = ftID;
        this.FT_Name = ftName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. FD_SongCount sits between
     * DefaultFoodPrice and FD_VipPrice in both methods, unlike in the field list. A field moved in
     * one method must be moved in the other, or every later value is read into the wrong field.
     */
    protected Food(Parcel in) {
        CPYQ_ID = in.readString();
        FD_DanWei = in.readString();
        FD_ID = in.readString();
        FD_MaiCount = in.readString();
        FD_MaiSongGuoDiXiao = in.readString();
        FD_MaiSongKeLeiJia = in.readString();
        FD_Name = in.readString();
        FD_GuiGe = in.readString();
        FD_PicUID = in.readString();
        FD_Price = in.readFloat();
        FD_SetPrice = in.readFloat();
        DefaultFoodPrice = in.readFloat();
        FD_SongCount = in.readString();
        FD_VipPrice = in.readFloat();
        FT_CunJiuFlag = in.readString();
        FT_CunJiuTianShu_KaiPing = in.readString();
        FT_Flag = in.readString();
        FT_ID = in.readString();
        FT_Name = in.readString();
        viewType = in.readInt();
        textModeTop = in.readInt();
        imageModeTop = in.readInt();
        IsHot = in.readInt();
        RowVer = in.readString();
        SoldOut = in.readString();
        TypeFlag = in.readString();
        BuyFree = in.readString();
        FD_ZuiShaoXianDianShu = in.readInt();
        FD_KeGaiDanJia = in.readInt();
        FD_ShiJiaFlag = in.readInt();
        FT_CanDisCount = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild Food objects from a Parcel; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel in) {
            return new Food(in);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CPYQ_ID);
        dest.writeString(FD_DanWei);
        dest.writeString(FD_ID);
        dest.writeString(FD_MaiCount);
        dest.writeString(FD_MaiSongGuoDiXiao);
        dest.writeString(FD_MaiSongKeLeiJia);
        dest.writeString(FD_Name);
        dest.writeString(FD_GuiGe);
        dest.writeString(FD_PicUID);
        dest.writeFloat(FD_Price);
        dest.writeFloat(FD_SetPrice);
        dest.writeFloat(DefaultFoodPrice);
        dest.writeString(FD_SongCount);
        dest.writeFloat(FD_VipPrice);
        dest.writeString(FT_CunJiuFlag);
        dest.writeString(FT_CunJiuTianShu_KaiPing);
        dest.writeString(FT_Flag);
        dest.writeString(FT_ID);
        dest.writeString(FT_Name);
        dest.writeInt(viewType);
        dest.writeInt(textModeTop);
        dest.writeInt(imageModeTop);
        dest.writeInt(IsHot);
        dest.writeString(RowVer);
        dest.writeString(SoldOut);
        dest.writeString(TypeFlag);
        dest.writeString(BuyFree);
        dest.writeInt(FD_ZuiShaoXianDianShu);
        dest.writeInt(FD_KeGaiDanJia);
        dest.writeInt(FD_ShiJiaFlag);
        dest.writeInt(FT_CanDisCount);
    }
}
