/*
 * Sends a transaction string to an external payment service over AIDL and reports the parsed
 * reply. doTrans stores the data and the callback, then either starts the request at once or binds
 * the service. In the bind case, onServiceConnected starts the pending request. The reply arrives
 * on a binder thread in iPosAidlListener and is posted to handler, which parses it into
 * SXFTransData and calls the stored callback. The service proxy is static and shared by every
 * PosUtil, while the pending data, callback and bind flag belong to each instance.
 */
package app.pelvivex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.pelvivex.http.entity.SXFTransData;
import app.pelvivex.ipadnative.MApplication;

import com.alibaba.fastjson.JSON;
import com.sxf.library.SxfPosAidlListener;
import com.sxf.library.SxfPosAidlService;
import com.sxf.library.bean.PosEntity;

import java.util.UUID;

public class PosUtil {

    private static final String TAG = "PosUtil";
    /**
     * Replaced on each doTrans, so a reply goes to whichever callback was set most recently.
     */
    private CallSuccess callSuccess;
    private static final String PrefixClient = "Client-";
    private String transData;
    private boolean bindResult;
    private static final String TRANS_DATA = "TRANS_DATA";

    /**
     * Set in onServiceConnected and cleared on unbind; a null value makes doTrans bind instead of
     * sending.
     */
    private static SxfPosAidlService iPosAidlService = null;

    /**
     * Bound to the looper of the thread that builds PosUtil, so callSuccess runs on that thread.
     */
    private Handler handler= new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg == null) {
                return false;
            }
            // Code 1 is the only one posted, by iPosAidlListener. Any parse or callback exception
            // is printed and swallowed, and false is returned either way.
            if (msg.what == 1) {
                try {

                    String resString = ((String) msg.obj);
                    SXFTransData transData = JSON.parseObject(resString, SXFTransData.class);
                    if(callSuccess!=null)
                    {

                        callSuccess.Success(transData);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return false;

        }
    });

    /**
     * If MApplication reports the service as running, it is stopped first and then bound anew; the
     * request itself is sent later from onServiceConnected.
     */
    public void bindService() {

        boolean isServiceWork = MApplication.getInstance().isServiceWork();

        Log.d(TAG, "isServiceWork：" + isServiceWork);
        if (isServiceWork) {
            stopPosService();//直接按名称杀了，保证一定连接上
        }

        try {

            boolean bServiceStart=bindPosService();

            Log.d(TAG, "客户端 服务启动："+bServiceStart);

        }  catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Binds by explicit action and package with BIND_AUTO_CREATE. Returns false if the context is
     * null, if bindService declines, or if it throws.
     */
    private boolean bindPosService() {

        try {
            Context context=MApplication.getInstance().getApplicationContext();
            if(context!=null)
            {
                //绑定服务
                Intent intent = new Intent("com.suixingpayp2.usdk.service.SxfPosService");
                intent.setPackage("com.suixingpayp2.usdk");
                bindResult = context.bindService(intent, serviceConnection,
                                                        Context.BIND_AUTO_CREATE);
                if (bindResult)
                {
                    return  true;
                }
            }

            Log.d(TAG, "===客户端 绑定服务绑定失败===");

        } catch (Exception e) {
            e.printStackTrace();

        }

        return  false;
    }

    /**
     * Unbinds only when a proxy exists and the bind flag is set, then clears both, so a repeat
     * call does nothing.
     */
    private void unBindPosService() {

        try {
            Context context=MApplication.getInstance().getApplicationContext();

            if (context != null && iPosAidlService != null) {
                if(bindResult==true)
                {
                    //解绑一次
                    context.unbindService(serviceConnection);

                    iPosAidlService = null;
                    bindResult = false;

                    Log.d(TAG, "===客户端 停止服务（解绑）成功===");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "---客户端 服务断开---");

            // On disconnect the proxy is dropped, so the next doTrans finds it null and binds
            // again.
            unBindPosService();

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "---客户端 服务连接---");
            iPosAidlService = SxfPosAidlService.Stub.asInterface(service);

            //连接成功后，若有待处理的交易则直接发起
            if (!TextUtils.isEmpty(transData) && callSuccess != null) {
                requestOpenServerWindow();
            }


        }

    };


    public interface CallSuccess {
        public void Success(SXFTransData posResult);
    }

    public void doTrans(String trascData, CallSuccess callback) {

        try {
            // Stored before anything else, because the bind path reads both values later in
            // onServiceConnected.
            transData=trascData;
            callSuccess = callback;

            if (iPosAidlService == null) {
                bindService();//绑定服务成功后再自动请求打开窗口

            } else {

                requestOpenServerWindow();
            }

        } catch (Exception e) {
            Log.d(TAG, "doTrans error ======== " + e.toString());
        }
    }


    private void requestOpenServerWindow() {
        try {
            Log.d(TAG, "doTrans iPosAidlService = " + iPosAidlService);
            PosEntity posEntity= new PosEntity();
            // Each request gets a unique transaction type built from the Client- prefix and a
            // random UUID; the data travels in the bundle under TRANS_DATA.
            posEntity.setTransType(PrefixClient+ UUID.randomUUID().toString());
            posEntity.getData().putString(TRANS_DATA,transData);
            // If the proxy is null or the remote call fails, the exception is only logged and no
            // callback is made.
            iPosAidlService.start(iPosAidlListener, posEntity);//请求应用通讯
        } catch (Exception e)
        {
            Log.d(TAG, "客户端 requestOpenServerWindow error = " + e.toString());
        }

    }

    private SxfPosAidlListener iPosAidlListener = new SxfPosAidlListener.Stub() {
        @Override
        public int callback(PosEntity posEntity) throws RemoteException {
            Log.d(TAG, "客户端 callback posEntity = " + posEntity);

            // Runs on a binder thread, so the reply string is handed to handler instead of calling
            // the callback here; 0 is returned to the service.
            Message msg=new Message();
            msg.what=1;
            msg.obj=posEntity.getData().get(TRANS_DATA);
            handler.sendMessage(msg);
            return 0;
        }
    };


    private void stopPosService() {

        // Uses the same action and package as bindPosService so that it targets the same service.
        Intent intent = new Intent("com.suixingpayp2.usdk.service.SxfPosService");
        intent.setPackage("com.suixingpayp2.usdk");
        MApplication.getInstance().getApplicationContext().stopService(intent);

    }


}
