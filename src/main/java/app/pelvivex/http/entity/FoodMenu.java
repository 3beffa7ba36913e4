package app.pelvivex.http.entity;

//电子菜单（一张菜单图片）
public class FoodMenu {
    public String FM_Name = "";             //[String]	//菜单名称
    public String FM_PicURL = "";           //[String]	//菜单图片地址（完整URL）
}
