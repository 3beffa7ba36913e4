/*
 * String constants: an app version number and, inside TransName, display names for transaction
 * types and the bank platform's transaction codes. Nothing here is computed; the values are shown
 * or compared exactly as written.
 */
package app.pelvivex.utils;

public class Cons {

    //新的版本号
    public final static String version = "1.0.8";

    //部分固定的文字，若别的客户，这里数量不多，可以放这，多了，搞资源文件

    public class TransName {
        public final static String BalanceQuery = "余额查询";
        public final static String ReturnGoods = "退货";
        public final static String Sign = "签到";               //系统管理
        public final static String SystemManage = "系统管理";  //交易类型名称
        public final static String Settlement = "口碑银行卡结算";   //交易类型名称
        public final static String SignOut = "签退";            //系统管理
        public final static String TransQuery = "查询数据";     //系统管理
        public final static String TerminalParam = "终端参数";  //终端参数
        public final static String OrderQuery = "订单号查询";   //订单号查询
        public final static String PrintLastOrder = "打印最后一笔";   //打印最后一笔
        public final static String PrintByOrder = "打印任意一笔";   //打印任意一笔

        public final static String LastConsume = "消费末笔查询";
        /**
         * Label for a single-order query; the text itself names three kinds of failed-payment
         * lookup chosen by transaction type.
         */
        public final static String OrderOneQuery = "单笔查询（交易名称）根据交易类型来查询：1、消费失败查询 2、微信失败查询 3、支付宝失败查询";

        public final static String Consumption = "消费";
        public final static String ConsumptionRevoke = "消费撤销";

        public final static String PreAuth = "预授权";
        public final static String PreAuthRevoke = "预授权撤销";
        public final static String PreAuthComplete = "预授权完成（请求）";
        public final static String PreAuthCompleteRevoke = "预授权完成撤销";

        public final static String ScanQRCodeQuery = "交易查询";


        public final static String WeChatConsumption = "微信消费";
        public final static String WeChatLastOrderQuery = "微信末笔查询";
        public final static String WeChatRefund = "微信退款";

        public final static String AlipayConsumption = "支付宝消费";
        public final static String AlipayLastOrderQuery = "支付宝末笔查询";
        public final static String AlipayRefund = "支付宝退款";

        //******************以下为银行平台的交易类型代码*******************

        //交易名称 //交易代码
        public final static String BUSI_SALE_BANK = "100100001";               //消费
        public final static String BUSI_INSTALLMENT_BANK = "100100004";          //分期付款
        public final static String BUSI_VOID_BANK = "200100001";                //消费撤销
        public final static String BUSI_INSTALLMENT_VOID_BANK = "200100004";        //分期撤销

    }

}
