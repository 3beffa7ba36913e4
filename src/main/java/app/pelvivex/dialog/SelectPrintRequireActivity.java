/*
 * Lets the user pick the tastes for one cart food or one set-meal sub-item. The caller sets
 * exactly one of the static cartFoodItem or cartPackDetail first; cartFoodItem wins if both are
 * set. The options come from PubVariable.printRequireMap for the item's taste group, and names
 * already saved on the item are pre-selected. Names that are not in the group are added as extra
 * selected entries. The edit box mirrors the selection as a semicolon list. On OK, that text, or
 * the selection if the text is empty, is written back to the item and InputFoodActivity is told to
 * redraw.
 */
package app.pelvivex.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.pelvivex.adapter.PrintRequireAdapter;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.http.entity.PrintRequire;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SelectPrintRequireActivity extends BaseDialog  implements View.OnClickListener {
    public static SelectPrintRequireActivity INSTANCE;
    /**
     * True between onResume and onDestroy.
     */
    public static boolean showIng = false;
    private GridView gridViewPrintRequire;
    private PrintRequireAdapter printRequireAdapter;
    private List<PrintRequire> printRequireList = new ArrayList<>();
    private EditText editKouWei;
    /**
     * Static inputs read once in initView; they are not reset when the dialog closes.
     */
    public static CartFoodItem cartFoodItem;
    public static CartPackDetail cartPackDetail;
    private String CPYQ_ID="";
    private String CPYQ_Name="";
    private String FD_Name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_printrequire);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        INSTANCE = this;

        initView();

    }

    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showIng = false;
    }

    private void initView() {
        // The taste group ID and name come from whichever target is set; a null name becomes empty
        // so the split and equals calls below are safe.
        CPYQ_ID = cartFoodItem!=null ? cartFoodItem.CPYQ_ID : cartPackDetail.CPYQ_ID;
        CPYQ_Name = cartFoodItem!=null ? cartFoodItem.CPYQ_Name : cartPackDetail.CPYQ_Name;
        if ( CPYQ_Name==null ) {
            CPYQ_Name = "";
        }
        FD_Name = cartFoodItem!=null ? cartFoodItem.FD_Name : cartPackDetail.FD_Name;

        TextView txtTitle = findViewById(R.id.txtTitle);
        if ( FD_Name!=null && !FD_Name.equals(""))  {
            txtTitle.setText(String.format("选择口味(%s)",FD_Name));
        }
        findViewById(R.id.imgPrintRequireClose).setOnClickListener(this);
        findViewById(R.id.btnSelfPrintRequireOk).setOnClickListener(this);
        editKouWei = findViewById(R.id.editKouWei);

        printRequireList.clear();
        List<PrintRequire> list = PubVariable.printRequireMap.get(CPYQ_ID);
        if ( list!=null ) {
            for (int i=0;i<list.size();i++){
                // Copies only the name into a new object, so the selected flags set here never
                // change the shared option lists.
                PrintRequire printRequire = new PrintRequire();
                printRequire.CPYQ_Name = list.get(i).CPYQ_Name;
                printRequire.selected = hasPrintName(CPYQ_Name,list.get(i).CPYQ_Name);
                printRequireList.add(printRequire);
            }
        }
        // Example: saved "less salt;no ice" with options [less salt, spicy] gives less salt
        // (selected), spicy, and no ice (selected, appended).
        if ( !CPYQ_Name.equals("")){
            String [] CPYQ_Names = CPYQ_Name.split(";");
            for ( int i=0; i<CPYQ_Names.length ; i++) {
                if ( !hasPrintName(printRequireList,CPYQ_Names[i])) {
                    PrintRequire printRequire = new PrintRequire();
                    printRequire.CPYQ_Name = CPYQ_Names[i];
                    printRequire.selected = true;
                    printRequireList.add(printRequire);
                }
            }
        }
        refEditText();

        printRequireAdapter = new PrintRequireAdapter(this, printRequireList);
        gridViewPrintRequire = findViewById(R.id.gridViewPrintRequire);
        gridViewPrintRequire.setAdapter(printRequireAdapter);
        gridViewPrintRequire.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old state is read before a single-choice group clears all flags, so tapping
                // the one selected item deselects it instead of leaving it on.
                boolean oldSelected = printRequireList.get(position).selected;
                String CPYQ_DanXuanFlag  = PubVariable.kouWeiDanXuanMap.get(CPYQ_ID);
                if ( CPYQ_DanXuanFlag!=null && CPYQ_DanXuanFlag.equals("1")) {
                    for ( int i=0 ; i<printRequireList.size() ; i++) {
                        printRequireList.get(i).selected = false;
                    }
                }
                printRequireList.get(position).selected = !oldSelected;
                printRequireAdapter.notifyDataSetChanged();
                refEditText();
            }
        });

    }
    /**
     * Rebuilds the edit box from the selected flags in list order, overwriting anything typed.
     * Example: a and b selected gives "a;b;", and no selection gives an empty box.
     */
    private void refEditText(){
        String newKouWei = "";
        for ( int i=0 ; i<printRequireList.size() ; i++) {
            if ( printRequireList.get(i).selected ) {
                if (newKouWei.equals("")) {
                    newKouWei = printRequireList.get(i).CPYQ_Name;
                } else {
                    newKouWei = newKouWei + ";" + printRequireList.get(i).CPYQ_Name;
                }
            }
        }
        editKouWei.setText(String.format("%s%s",newKouWei, newKouWei.equals("")?"":";"));
    }


    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            // Closing this way saves nothing.
            case R.id.imgPrintRequireClose:
                finish();
                break;
            case R.id.btnSelfPrintRequireOk:
                //点击确定。先获取本次点选的口味
                String sKouWei = editKouWei.getText().toString();
                String newKouWei = "";
                // An empty box falls back to the selected options, joined without a trailing
                // semicolon.
                if ( sKouWei==null || sKouWei.equals("")) {
                    //手动没输入口味。自动获取点选的口味
                    for ( int i=0 ; i<printRequireList.size() ; i++) {
                        if (printRequireList.get(i).selected) {
                            if (newKouWei.equals("")) {
                                newKouWei = printRequireList.get(i).CPYQ_Name;
                            } else {
                                newKouWei = newKouWei + ";" + printRequireList.get(i).CPYQ_Name;
                            }
                        }
                    }
                }
                else {
                    //处理最后的分号
                    if ( sKouWei.length()>=2 && sKouWei.substring(sKouWei.length()-1).equals(";")) {
                        sKouWei = sKouWei.substring(0, sKouWei.length() - 1);
                    }
                    newKouWei = sKouWei;
                }
                String CPYQ_BiXuanFlag  = PubVariable.kouWeiBiXuanMap.get(CPYQ_ID);
                // Groups marked required in kouWeiBiXuanMap refuse an empty taste and keep the
                // dialog open.
                if ( CPYQ_BiXuanFlag!=null && CPYQ_BiXuanFlag.equals("1")) {
                    //有本选的口味
                    if ( newKouWei.equals("")) {
                        //没有选中口味
                        Tools.alertError(this, "请选择口味！");
                        return;
                    }
                }

                if ( cartFoodItem!=null ) {
                    cartFoodItem.CPYQ_Name = newKouWei;
                    //买送菜，要同步更新套餐内的口味
                    if ( cartFoodItem.BuyFree.equals("1")) {
                        for (int i=0;i<cartFoodItem.pack.size();i++) {
                            CartPackItem packItem = cartFoodItem.pack.get(i);
                            for (int j = 0; j < packItem.child.size(); j++) {
                                CartPackDetail packDetail = packItem.child.get(j);
                                if (packDetail.FD_ID.equals(cartFoodItem.FD_ID) && packDetail.F_Quantity > 0) {
                                    packDetail.CPYQ_Name = newKouWei;
                                }
                            }
                        }
                    }
                }
                else if ( cartPackDetail!=null ) {
                    cartPackDetail.CPYQ_Name = newKouWei;
                }
                // The item was changed in place, so the main screen only needs a redraw.
                InputFoodActivity.INSTANCE.mHandler.sendEmptyMessage(InputFoodActivity.NotifyDataSetChanged);
                finish();
                break;
        }
    }

    /**
     * True when printName equals one of the semicolon-separated names in Requires; an empty string
     * on either side gives false.
     */
    private boolean hasPrintName(String Requires, String printName) {
        boolean selected = false;
        if ( !Requires.equals("") && !printName.equals("")) {
            String[] RequireItem = Requires.split(";");
            for (int i = 0; i < RequireItem.length; i++) {
                if (RequireItem[i].equals(printName)) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Exact, case-sensitive name match against the options already listed.
     */
    private boolean hasPrintName(List<PrintRequire> printRequires, String printName) {
        boolean selected = false;
        for (int i = 0; i < printRequires.size(); i++) {
            if ( printRequires.get(i).CPYQ_Name.equals(printName) ) {
                selected = true;
                break;
            }
        }
        return selected;
    }
}
