/*
 * Adapts a list of Room records into grid cells of a RecyclerView, one inflated griditem_room view
 * per room. onCreateViewHolder inflates the cell and attaches a click handler, and
 * onBindViewHolder fills it from one Room. Colors come from the shared color map in PubVariable,
 * visibility from the clerk rights map, and other display switches from further PubVariable
 * fields. Each bind stores the row position as the view's tag, and the click handler reads that
 * tag back to report which room was tapped. The registered OnItemClickListener is read on every
 * click, so it may be set before or after cells are created.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.http.entity.Room;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

/**
 * Binds each Room field to a fixed cell view. Each text view is written on every code path, so a
 * recycled cell keeps no text from the room it showed before.
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder>{
    /**
     * Kept as given by the caller, not copied, so changes the caller makes to this list show up
     * after the adapter is notified; null is tolerated only by getItemCount.
     */
    List<Room> list;
    /**
     * Used in binding only to resolve the plain black text color for the consumption amount.
     */
    Context context;

    /**
     * Null until setOnItemClickListener is called; while null, clicks are ignored.
     */
    OnItemClickListener onItemClickListener;

    public void  setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Receives the tapped cell view and the adapter position that was stored in that view's tag
     * when it was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Neither argument is checked here; a null list just yields zero items.
     */
    public RoomAdapter(Context context, List<Room> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout params of the grid item apply
        // while RecyclerView handles the attaching itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_room,parent,false);

        // One listener is made per created view rather than per bind, so the position cannot be
        // captured here and is read from the tag instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes onBindViewHolder has already set an Integer tag on this view,
                // which holds for any cell that is on screen and clickable.
                if(onItemClickListener != null)
                    onItemClickListener.onItemClick(v,(int) v.getTag());
            }
        });

        return new ViewHolder(view);
    }

    /**
     * Each Room string field tested with equals or isEmpty must be non-null, since those calls are
     * made on the field itself; State, SettleMode and the RT_BT flags are read on every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Room room = list.get(position);

        // The add flag hides the usual guest count text further down for free rooms and shows this
        // marker instead.
        holder.txtAddZhiTai.setVisibility(room.add ? View.VISIBLE : View.GONE);

        // Background color keyed by room state; state 5 with unsettled consumption uses the "_WJ" variant
        GradientDrawable myGrad = (GradientDrawable)holder.layoutRoom.getBackground();
        // For example, State "5" with XiaoFeiWeiJie "1" looks up "RC_5_WJ", while State "3" looks
        // up "RC_3". The cast requires the layout's background to be a GradientDrawable.
        myGrad.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_" + room.State + (room.State.equals("5") && room.XiaoFeiWeiJie.equals("1") ? "_WJ" : ""))));

        // Both unsettled amount labels share the single "RC_WeiJieBeiJing" background color.
        GradientDrawable myGrad1 = (GradientDrawable)holder.txtWeiJieXFJinE.getBackground();
        myGrad1.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_WeiJieBeiJing")));

        GradientDrawable myGrad2 = (GradientDrawable)holder.txtWeiJieHDJinE.getBackground();
        myGrad2.setColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_WeiJieBeiJing")));

        // Only SettleMode "1" picks the "RC_XianJie" name color; any other value, including empty,
        // picks "RC_HouJie".
        if (room.SettleMode.equals("1"))
        {
            holder.txtRoomName.setTextColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_XianJie")));
        }
        else
        {
            holder.txtRoomName.setTextColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_HouJie")));
        }


        // A rights value hides or shows a row only when it is present and exactly "1"; a missing
        // code counts as no right.
        Boolean bShowXiaoFeiJinE = false;
        if (PubVariable.clerkRightsResult.Rights.get("070106") != null && PubVariable.clerkRightsResult.Rights.get("070106").equals("1"))
        {
            bShowXiaoFeiJinE = true;
        }
        Boolean bShowHuaDanJinE = false;
        // The second amount row needs both its right and at least one of the two global feature
        // flags; having the right alone is not enough.
        if (PubVariable.clerkRightsResult.Rights.get("070107") != null && PubVariable.clerkRightsResult.Rights.get("070107").equals("1"))
        {
            if (PubVariable.hasFlowerFood || PubVariable.hasJiShiRoom)
            {
                bShowHuaDanJinE = true;
            }
        }
        if (!bShowXiaoFeiJinE)
        {
            holder.layoutXiaoFeiJinE.setVisibility(View.GONE);
        }
        else
        {
            holder.layoutXiaoFeiJinE.setVisibility(View.VISIBLE);
        }
        if (!bShowHuaDanJinE)
        {
            holder.layoutHuaDanJinE.setVisibility(View.GONE);
        }
        else
        {
            holder.layoutHuaDanJinE.setVisibility(View.VISIBLE);
        }

        // Open times, guest source and room name are shown as stored, with no state check.
        holder.txtOpenTimes.setText(room.OpenTimes);
        holder.txtGuestSource.setText(room.GuestSource);
        holder.txtRoomName.setText(room.RoomName);

        // RT_BT_2 values "1" to "3" each pick their own icon; any other value hides the icon.
        switch (room.RT_BT_2){
            case "1":
                holder.imgCunJiu.setImageResource(R.mipmap.roomicon_cunjiu_state1);
                holder.imgCunJiu.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.imgCunJiu.setImageResource(R.mipmap.roomicon_cunjiu_state2);
                holder.imgCunJiu.setVisibility(View.VISIBLE);
                break;
            case "3":
                holder.imgCunJiu.setImageResource(R.mipmap.roomicon_cunjiu_state3);
                holder.imgCunJiu.setVisibility(View.VISIBLE);
                break;
            default:
                holder.imgCunJiu.setVisibility(View.GONE);
                break;
        }


        // In states "5", "6" and "7" the counts show as "guests/extra": KeRenShu "" and JiaLiShu
        // "2" give "0/2". In every other state the text is cleared.
        if (room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            String sKeRenShu = room.KeRenShu, sJiaLiShu = room.JiaLiShu;
            if (sKeRenShu.isEmpty()) sKeRenShu = "0";
            if (sJiaLiShu.isEmpty()) sJiaLiShu = "0";
            holder.txtRenShu.setText(sKeRenShu + "/" + sJiaLiShu);
        } else {
            holder.txtRenShu.setText("");
        }

        holder.txtTypeName.setText(room.TypeName);

        // Billing mode: the timed mode of the current session takes precedence over the room's default
        String JiSuanMode = "0";
        // For example, MT_JiShiMode "" and R_JiFeiMode "1" give mode "1"; when both are null or
        // empty the mode stays "0". This mode decides the minimum charge, amount and remaining
        // time texts below.
        if (room.MT_JiShiMode != null && !room.MT_JiShiMode.equals("")) {
            JiSuanMode = room.MT_JiShiMode;
        } else if (room.R_JiFeiMode != null && !room.R_JiFeiMode.equals("")) {
            JiSuanMode = room.R_JiFeiMode;
        }

        // In mode "0", R_LowRoomPrice "500" and LowLimitMoney "500" show "(500)", while "300" and
        // "500" show "(300/500)". Any other mode clears the text.
        if (JiSuanMode.equals("0")) {
            if (room.R_LowRoomPrice.equals(room.LowLimitMoney)) {
                holder.txtLowMoney.setText("(" + room.LowLimitMoney + ")");
            } else {
                holder.txtLowMoney.setText("(" + room.R_LowRoomPrice + "/" + room.LowLimitMoney + ")");
            }
        } else {
            holder.txtLowMoney.setText("");
        }

        // Only the exact value "1" shows this icon; the same holds for the RT_BT_1 and RT_BT_4
        // icons below.
        if (room.RT_BT_3.equals("1")) {
            holder.imgQuJiu.setImageResource(R.mipmap.roomicon_qujiu);
            holder.imgQuJiu.setVisibility(View.VISIBLE);

        } else {
            holder.imgQuJiu.setVisibility(View.GONE);

        }



        // The consumption label and amount appear only in states "5" to "7"; elsewhere both are
        // cleared, and the text color is left as it was.
        if (room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            holder.txtXiaoFeiJinELabel.setText("消:");
            holder.txtXiaoFeiJinEValue.setText(Utils.formatFloat(room.XiaoFeiJinE));
            // Worked case with LowLimitMoney 400: DiXiaoNei 300 is under the minimum and gets
            // "RC_WDDX"; DiXiaoNei 900 reaches 800 and gets "RC_2BDX"; 600 stays black. With a
            // minimum of 0, the second test can never pass, so the amount stays black.
            if (Utils.strToFloat(room.DiXiaoNei) < Utils.strToFloat(room.LowLimitMoney)) {
                holder.txtXiaoFeiJinEValue.setTextColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_WDDX")));
            } else if (Utils.strToFloat(room.DiXiaoNei) >= Utils.strToFloat(room.LowLimitMoney) * 2 && Utils.strToFloat(room.LowLimitMoney) > 0) {
                holder.txtXiaoFeiJinEValue.setTextColor(Utils.parseColor(PubVariable.roomColorResult.get("RC_2BDX")));
            } else {
                holder.txtXiaoFeiJinEValue.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else {
            holder.txtXiaoFeiJinELabel.setText("");
            holder.txtXiaoFeiJinEValue.setText("");
        }

        // The unsettled consumption amount shows only when the room settles in mode "1" or the
        // global flag allows it for other modes, the state is "5" to "7", and the amount is
        // neither empty nor "0" and parses to a value above zero.
        if ((room.SettleMode.equals("1") || PubVariable.bHouJieFangTaiZhuangTianXianShiWeiJieJinE) && (room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) && (!room.WeiJieXFJinE.equals("") && !room.WeiJieXFJinE.equals("0") && Utils.strToFloat(room.WeiJieXFJinE) > 0)) {
            holder.txtWeiJieXFJinE.setText(Utils.formatFloat(room.WeiJieXFJinE));
        } else {
            holder.txtWeiJieXFJinE.setText("");
        }

        // In mode "0" this line shows the configured prefix and the MT_HuaDan_HeJi total, but only
        // when the global flag hasFlowerFood is set. In any other mode it shows the room charge
        // after a fixed "房:" label.
        if (room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            if (JiSuanMode.equals("0")) {
                holder.txtHuaDanJinE.setText(PubVariable.hasFlowerFood ? (PubVariable.sHuaDanFirstName + ":" + Utils.formatFloat(room.MT_HuaDan_HeJi)) : "");
            } else {
                holder.txtHuaDanJinE.setText("房:" + Utils.formatFloat(room.MT_RoomMoney));
            }
        } else {
            holder.txtHuaDanJinE.setText("");
        }





        // Uses the same settle mode and state gate as the consumption amount. The billing mode
        // then picks the field: WeiJieHDJinE in mode "0", WeiJieFangFei otherwise. Each field uses
        // the same test of non-empty, not "0" and above zero.
        if ((room.SettleMode.equals("1") || PubVariable.bHouJieFangTaiZhuangTianXianShiWeiJieJinE) && (room.State.equals("5") || room.State.equals("6") || room.State.equals("7"))) {
            if (JiSuanMode.equals("0")) {
                if (!room.WeiJieHDJinE.equals("") && !room.WeiJieHDJinE.equals("0") && Utils.strToFloat(room.WeiJieHDJinE) > 0) {
                    holder.txtWeiJieHDJinE.setText(Utils.formatFloat(room.WeiJieHDJinE));
                } else {
                    holder.txtWeiJieHDJinE.setText("");
                }
            } else {
                if (!room.WeiJieFangFei.equals("") && !room.WeiJieFangFei.equals("0") && Utils.strToFloat(room.WeiJieFangFei) > 0) {
                    holder.txtWeiJieHDJinE.setText(Utils.formatFloat(room.WeiJieFangFei));
                } else {
                    holder.txtWeiJieHDJinE.setText("");
                }
            }

        } else {
            holder.txtWeiJieHDJinE.setText("");
        }

        // RT_BT_0 "1" and "2" pick between two guest icons; any other value hides it.
        switch (room.RT_BT_0) {
            case "1":
                holder.imgGuest.setImageResource(R.mipmap.roomicon_huiyuan);
                holder.imgGuest.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.imgGuest.setImageResource(R.mipmap.roomicon_changke);
                holder.imgGuest.setVisibility(View.VISIBLE);
                break;
            default:
                holder.imgGuest.setVisibility(View.GONE);
                break;
        }

        // Display mode 2 shows the VIP type name and mode 1 shows the card number. An empty value
        // in the chosen field falls back to GuestName, not to the other VIP field.
        if (PubVariable.nFangTaiZhuangTaiHuiYuanXianShi == 2 && !room.VIPTypeName.isEmpty()) {
            holder.txtGuestName.setText(room.VIPTypeName);
        } else if (PubVariable.nFangTaiZhuangTaiHuiYuanXianShi == 1 && !room.VIPCardNo.isEmpty()) {
            holder.txtGuestName.setText(room.VIPCardNo);
        } else {
            holder.txtGuestName.setText(room.GuestName);
        }

        // State "0" shows a "MinCount-MaxCount" range unless the room is flagged add. States "2"
        // and "4" show the reserve time as HH:mm, and states "5" to "7" show the open time.
        if (room.State.equals("0")) {

            holder.txtYuDingTime.setText(room.add
                    ? ""
                    : (room.MinCount + "-" + room.MaxCount));
        } else if (room.State.equals("2") || room.State.equals("4")) {
            holder.txtYuDingTime.setText(Utils.stampToTime(room.ReserveDateTime, "HH:mm"));
        } else if (room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            holder.txtYuDingTime.setText(Utils.stampToTime(room.KaiTaiShiJian, "HH:mm"));
        } else {
            holder.txtYuDingTime.setText("");
        }

        if (room.RT_BT_1.equals("1")) {
            holder.imgShengRi.setImageResource(R.mipmap.roomicon_shengri);
            holder.imgShengRi.setVisibility(View.VISIBLE);
        } else {
            holder.imgShengRi.setVisibility(View.GONE);
        }

        // A missing right, or any value other than "1", blanks all booker, department, bringer and
        // return names below, although the state and name checks still run.
        Boolean bShowDingFangInfo = false;
        if (PubVariable.clerkRightsResult.Rights.get("070108") != null && PubVariable.clerkRightsResult.Rights.get("070108").equals("1"))
        {
            bShowDingFangInfo = true;
        }


        String sDingFangRen = "";
        String sDingFangBuMen = "";
        // Booking details apply only in states "2" and "4" to "7". The department is left out when
        // it is empty or equals the booker's name, so booker "A" with department "A" shows just
        // "订:A".
        if (room.State.equals("2") || room.State.equals("4") || room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            if(!room.DingFangRen.isEmpty()) {
                sDingFangRen = bShowDingFangInfo ? ("订:" + room.DingFangRen) : "";
            }
            if(!room.DingFangBuMen.isEmpty() && !room.DingFangBuMen.equals(room.DingFangRen)) {
                sDingFangBuMen = bShowDingFangInfo ? ("/" + room.DingFangBuMen) : "";
            }
        }

        if (room.RT_BT_4.equals("1")) {
            holder.imgJiuKa.setImageResource(R.mipmap.roomicon_jiuka);
            holder.imgJiuKa.setVisibility(View.VISIBLE);
        } else {
            holder.imgJiuKa.setVisibility(View.GONE);
        }

        holder.txtDingFangRen.setText(sDingFangRen);
        holder.txtDingFangBuMen.setText(sDingFangBuMen);


        String sDaiFangRen = "";
        String sDaiFangBuMen = "";
        String sEndTime = "";
        if (room.State.equals("2") || room.State.equals("4") || room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            // Only mode "1" shows remaining minutes and the end time, and only while the room is
            // in state "5" to "7". Any other non-zero mode falls into the else branch, like mode
            // "0".
            if (JiSuanMode.equals("1"))
            {
                if (room.State.equals("5") || room.State.equals("6") || room.State.equals("7"))
                {
                    sDaiFangRen = "剩" + Utils.getRemainMinutes(room.MT_JiShiEndTime) + "分钟";
                    sEndTime = Utils.stampToTime(room.MT_JiShiEndTime, "HH:mm");
                }
            }
            else
            {
                // A bringer is shown only when one is set and differs from the booker. For
                // example, booker "A" and bringer "A" fall through to the return fields, which are
                // shown with the "返:" label.
                if(!room.DaiFangRen.isEmpty() && !room.DaiFangRen.equals(room.DingFangRen)) {
                    if(!room.DaiFangRen.isEmpty()) {
                        sDaiFangRen = bShowDingFangInfo ? ("带:" + room.DaiFangRen) : "";
                    }
                    if(!room.DaiFangBuMen.isEmpty() && !room.DaiFangBuMen.equals(room.DaiFangRen)) {
                        sDaiFangBuMen = bShowDingFangInfo ? ("/" + room.DaiFangBuMen) : "";
                    }
                }
                else
                {
                    if(!room.FanFangRen.isEmpty()) {
                        sDaiFangRen = bShowDingFangInfo ? ("返:" + room.FanFangRen) : "";
                    }
                    if(!room.FanFangBuMen.isEmpty() && !room.FanFangBuMen.equals(room.FanFangRen)) {
                        sDaiFangBuMen = bShowDingFangInfo ? ("/" + room.FanFangBuMen) : "";
                    }
                }
            }
        }
        holder.txtDaiFangRen.setText(sDaiFangRen);
        holder.txtDaiFangBuMen.setText(sDaiFangBuMen);
        holder.txtEndTime.setText(sEndTime);

        // The meaning of this text depends on state: state "0" points to the room it moved to,
        // state "1" names the joined room, and state "8" shows the stored reason. States "2" and
        // "4" to "7" name the room it came from.
        if (room.State.equals("0")) {
            if (!room.TransToRoomName.isEmpty()) {
                holder.txtTransAndJoin.setText("→" + room.TransToRoomName);
            } else {
                holder.txtTransAndJoin.setText("");
            }
        } else if (room.State.equals("1")) {
            if (!room.JoinRoomName.isEmpty()) {
                holder.txtTransAndJoin.setText(room.JoinRoomName + "∝");
            } else {
                holder.txtTransAndJoin.setText("");
            }
        } else if (room.State.equals("8")) {
            holder.txtTransAndJoin.setText(room.WeiXiuYuanYin);
        } else if (room.State.equals("2") || room.State.equals("4") || room.State.equals("5") || room.State.equals("6") || room.State.equals("7")) {
            if (!room.TransFromRoomName.isEmpty()) {
                holder.txtTransAndJoin.setText(room.TransFromRoomName + "→");
            } else {
                holder.txtTransAndJoin.setText("");
            }
        } else {
            holder.txtTransAndJoin.setText("");
        }

        // The note is written on every bind, even when empty, so a recycled cell keeps no old
        // note.
        holder.txtNote.setText(room.MT_Note);

        // The service icon is shown when either of its two flags is "1".
        if (room.RT_BT_6.equals("1") || room.RT_BT_7.equals("1")) {
            holder.imgFuWu.setImageResource(R.mipmap.roomicon_fuwu);
            holder.imgFuWu.setVisibility(View.VISIBLE);
        } else {
            holder.imgFuWu.setVisibility(View.GONE);
        }

        // RT_BT_5 values "3", "4" and "5" each pick their own request icon. Only "5" also shows
        // the text banner just below, with "请求清台".
        switch (room.RT_BT_5){
            case "3":
                holder.imgShenQing.setImageResource(R.mipmap.roomicon_shenqingkaitai);
                holder.imgShenQing.setVisibility(View.VISIBLE);
                break;
            case "4":
                holder.imgShenQing.setImageResource(R.mipmap.roomicon_shenqingjiezhang);
                holder.imgShenQing.setVisibility(View.VISIBLE);
                break;
            case "5":
                holder.imgShenQing.setImageResource(R.mipmap.roomicon_shenqingqingtai);
                holder.imgShenQing.setVisibility(View.VISIBLE);
                break;
            default:
                holder.imgShenQing.setVisibility(View.GONE);
                break;
        }

        if (room.RT_BT_5.equals("5")){
            holder.txtShenQing.setText("请求清台");
            holder.layoutShenQing.setVisibility(View.VISIBLE);
        }else{
            holder.txtShenQing.setText("");
            holder.layoutShenQing.setVisibility(View.GONE);
        }

        // This tag is what the click handler from onCreateViewHolder casts back to int. It must be
        // set on every bind, so a recycled view reports its current position and not an old one.
        holder.itemView.setTag(position);

    }

    /**
     * A null list gives 0 items, so the grid renders empty instead of failing.
     */
    @Override
    public int getItemCount() {
        if(list != null){
            return list.size();
        }
        return 0;
    }

    /**
     * Looks up every child view once when the holder is created, so onBindViewHolder only assigns
     * values. Being an inner class, each holder also keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoom;
        TextView txtOpenTimes;
        TextView txtGuestSource;
        TextView txtRoomName;
        ImageView imgCunJiu;
        TextView txtRenShu;
        TextView txtTypeName;
        TextView txtLowMoney;
        ImageView imgQuJiu;
        TextView txtXiaoFeiJinELabel;
        TextView txtXiaoFeiJinEValue;
        TextView txtWeiJieXFJinE;
        TextView txtHuaDanJinE;
        TextView txtWeiJieHDJinE;
        ImageView imgGuest;
        TextView txtGuestName;
        TextView txtYuDingTime;
        ImageView imgShengRi;
        TextView txtDingFangRen;
        TextView txtDingFangBuMen;
        ImageView imgJiuKa;
        TextView txtDaiFangRen;
        TextView txtDaiFangBuMen;
        TextView txtTransAndJoin;
        TextView txtNote;
        ImageView imgFuWu;
        ImageView imgShenQing;

        LinearLayout layoutXiaoFeiJinE;
        LinearLayout layoutHuaDanJinE;
        LinearLayout layoutShenQing;

        TextView txtShenQing;
        TextView txtEndTime;
        TextView txtAddZhiTai;

        /**
         * Each id must exist in griditem_room, or its field stays null and the first bind that
         * uses it fails.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoom = itemView.findViewById(R.id.layoutRoom);
            txtOpenTimes = itemView.findViewById(R.id.txtOpenTimes);
            txtGuestSource = itemView.findViewById(R.id.txtGuestSource);
            txtRoomName = itemView.findViewById(R.id.txtRoomName);
            imgCunJiu = itemView.findViewById(R.id.imgCunJiu);
            txtRenShu = itemView.findViewById(R.id.txtRenShu);
            txtTypeName = itemView.findViewById(R.id.txtTypeName);
            txtLowMoney = itemView.findViewById(R.id.txtLowMoney);
            imgQuJiu = itemView.findViewById(R.id.imgQuJiu);
            txtXiaoFeiJinELabel = itemView.findViewById(R.id.txtXiaoFeiJinELabel);
            txtXiaoFeiJinEValue = itemView.findViewById(R.id.txtXiaoFeiJinEValue);
            txtWeiJieXFJinE = itemView.findViewById(R.id.txtWeiJieXFJinE);
            txtHuaDanJinE = itemView.findViewById(R.id.txtHuaDanJinE);
            txtWeiJieHDJinE = itemView.findViewById(R.id.txtWeiJieHDJinE);
            imgGuest = itemView.findViewById(R.id.imgGuest);
            txtGuestName = itemView.findViewById(R.id.txtGuestName);
            txtYuDingTime = itemView.findViewById(R.id.txtYuDingTime);
            imgShengRi = itemView.findViewById(R.id.imgShengRi);
            txtDingFangRen = itemView.findViewById(R.id.txtDingFangRen);
            txtDingFangBuMen = itemView.findViewById(R.id.txtDingFangBuMen);
            imgJiuKa = itemView.findViewById(R.id.imgJiuKa);
            txtDaiFangRen = itemView.findViewById(R.id.txtDaiFangRen);
            txtDaiFangBuMen = itemView.findViewById(R.id.txtDaiFangBuMen);
            txtTransAndJoin = itemView.findViewById(R.id.txtTransAndJoin);
            txtNote = itemView.findViewById(R.id.txtNote);
            imgFuWu = itemView.findViewById(R.id.imgFuWu);
            imgShenQing = itemView.findViewById(R.id.imgShenQing);

            layoutXiaoFeiJinE = itemView.findViewById(R.id.layoutXiaoFeiJinE);
            layoutHuaDanJinE = itemView.findViewById(R.id.layoutHuaDanJinE);
            layoutShenQing = itemView.findViewById(R.id.layoutShenQing);

            txtShenQing = itemView.findViewById(R.id.txtShenQing);
            txtEndTime = itemView.findViewById(R.id.txtEndTime);
            txtAddZhiTai = itemView.findViewById(R.id.txtAddZhiTai);
        }
    }
}
