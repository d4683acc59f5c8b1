/*
 * Sends a notice to the parents of one or more classes. The class list is fetched over HTTP when
 * none is cached (HTTP event 1), then handed to MyClsClassSelectorActivity, which returns the
 * whole list with each entry's check flag under result code 99. The returned list replaces
 * classList and drives the summary label, and getSend_Renge turns its checked entries into the
 * comma-separated range that send() passes to MyServerHandler.send_Notice with the content and an
 * optional reserve value. The send result arrives as server event 6 on the UI event bus,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SwitchButton.SwitchButton;

import java.io.Serializable;
import java.util.List;

public class SendNotice extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView btn_send;
    private TextView tv_title;
    private EditText et_content;

    private RelativeLayout btn_sect;
    private SwitchButton btn_switch;
    private TextView tv_sect;

    private MyApp myApp;
    private String[] classItems;
    private boolean[] classCheckItems;

    private int classID = 0;
    //用于班级选择数据源
    private List<CrsClassEntity> classList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendnotice2);
        myApp = (MyApp) getApplicationContext();

        // Registered before any request can be made so replies reach onEventMainThread.
        myApp.getUiEventBus().register(this);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_send.setOnClickListener(this);
        btn_send.setText("发送");

        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText("通知家长");

        et_content = (EditText) findViewById(R.id.id_sendnotice_et_content);

        btn_sect = (RelativeLayout) findViewById(R.id.id_sendnotice_btn_sect);
        btn_sect.setOnClickListener(this);

        tv_sect = (TextView) findViewById(R.id.id_sendnotice_tv_sect);
        tv_sect.setText("");

        btn_switch = (SwitchButton) findViewById(R.id.id_sendnotice_btn_switch);
        // The switch starts off and is turned off again after a successful send; when on, send()
        // passes "999" as the reserve value.
        btn_switch.setChecked(false);
    }

    void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_sendnotice_btn_sect:

                // A cached list, which keeps the earlier check flags, opens the selector at once;
                // otherwise the reply to the class request opens it and closes the loading dialog.
                if (classList != null && classList.size() > 0) {

                    showClassSelector(classList);
                } else {
                    LoadingDialog.showLoadingDialog(this);
                    MyHttpHandler http = new MyHttpHandler(myApp.getApplicationContext());

                    http.getCrsClass(myApp.getMySharedPreference().getSessionKey());
                }
                break;
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                send();
                break;
            default:
                break;

        }
    }

    /**
     * 显示班级选择器
     *
     * @param list
     */
    private void showClassSelector(List<CrsClassEntity> list) {
        Intent selectorIntent = new Intent(SendNotice.this, MyClsClassSelectorActivity.class);
        // View type 99 and request code 99; the result is recognised by result code 99.
        selectorIntent.putExtra("VIEWTYPE", 99);
        selectorIntent.putExtra("CRSCLASS", (Serializable) list);

        startActivityForResult(selectorIntent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 99) {
            // The returned list replaces the cache, so its check flags carry into the next
            // selector opening and into getSend_Renge.
            classList = (List<CrsClassEntity>) data.getSerializableExtra("CRSCLASS");
            if (classList != null) {
                String str = "";
                int num = 0;
                // The label shows the first checked class and, once a second checked class is
                // found, appends … and stops: checked classes A and B give "A…", a single checked
                // A gives "A".
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).isCheck()) {

                        if (num >= 1) {
                            str = str + "…";
                            break;
                        }

                        str += ToolUtils.convertClassName(Integer.valueOf(classList.get(i).getAppSectID() + classList.get(i).getClassID()), classList.get(i).getCu_ClassName().trim());

                        num++;
                    }
                }
                // With nothing checked the label is cleared, which send() treats as no class
                // chosen.
                if (str.equals("")) {
                    tv_sect.setText("");
                } else {
                    tv_sect.setText(str);
                }
            }
        }
    }

    public String getSend_Renge() {
        String send_renge = "";
        // Each checked entry adds its section ID and class ID, joined as text, then a comma, and
        // the last comma is cut off: section 3 with class 12 and section 3 with class 15 give
        // "312,315". At least one entry must be checked, or the substring end is -1 and throws;
        // send() calls this only after the label shows a checked class.
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).isCheck()) {
                send_renge = send_renge + classList.get(i).getAppSectID() + classList.get(i).getClassID() + ",";
            }
        }
        return send_renge.substring(0, send_renge.length() - 1);
    }

    public void send() {
        // A non-empty label implies classList has a checked entry, which getSend_Renge requires.
        if (tv_sect.getText().equals("")) {
            DialogUitls.showToast(this, "请选择班级...");
        } else if ("".equals(et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入通知内容...");
        } else {

            LoadingDialog.showLoadingDialog(this, "发送中...");
            WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);

            // getSend_Renge is computed once here for the log and again for the request.
            LogUtil.e("SendNotice", "Range:" + getSend_Renge());
            String reserve = "";
            if (btn_switch.isChecked()) {
                reserve = "999";
            }
            // The sender name is looked up in the local database by user ID and the content is
            // sent trimmed; the result arrives as server event 6.
            MyServerHandler.getInstance(this).send_Notice(myApp.getMySharedPreference().getSessionKey(),
                    myApp.getMySharedPreference().getUserID(),
                    db.getUserName(myApp.getMySharedPreference().getUserID()),
                    getSend_Renge(),
                    et_content.getText().toString().trim(),
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                    reserve);
        }
    }

    //组件接收事件处理(EventBus)
    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof HttpEvent) {

            HttpEvent httpEvent = (HttpEvent) event;

            LogUtil.e("SendHomework", "onEventMainThread what is :" + httpEvent.getWhat());

            switch (httpEvent.getWhat()) {

                case 1:

                    if (httpEvent.getObj() != null) {

                        classList = (List<CrsClassEntity>) httpEvent.getObj();
                    } else {

                        if (classList != null && classList.size() > 0) {

                            classList.clear();
                        }
                        classList = null;
                    }
                    showClassSelector(classList);
                    LoadingDialog.dismissLoadingDialog();
                    break;

            }
        } else if (event instanceof ServerEvent) {

            ServerEvent serverEvent = (ServerEvent) event;
            switch (serverEvent.getWhat()) {

                case 6:

                    LoadingDialog.dismissLoadingDialog();
                    // 0 means success: every class is unchecked so the next selector opens clear,
                    // and the label and switch are reset, while the content stays.
                    if (Integer.valueOf(serverEvent.getObj().toString()) == 0) {

                        classID = 0;
                        for (int i = 0; i < classList.size(); i++) {

                            classList.get(i).setIsCheck(false);
                        }
                        tv_sect.setText("");
                        btn_switch.setChecked(false);

                        //将内容添加到状态栏上
                        MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());

                        DialogUitls.showToast(this, "发送成功");
                    } else {

                        DialogUitls.showToast(this, "发送失败...");
                    }
                    break;


            }
        }
    }
}
