/*
 * Lets a teacher write a notice and send it to colleagues: to the whole school, to chosen
 * departments or groups, or to named teachers. The range dialog sets send_Mode. Each mode's item
 * list is fetched once through MyHttpHandler, arrives in onEventMainThread, and is handed to a
 * selector activity. The checked items come back in onActivityResult, which fills selectorItems
 * and the range summary. Member names for the collapsible tag panel come from that selection, or
 * are fetched per department or group through memberHandler. send() posts the notice through
 * MyServerHandler, and the event with what 7 reports the outcome and resets the screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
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
import com.branolor.woxiao_teacher.view.flowlayout.FlowLayout;
import com.branolor.woxiao_teacher.view.flowlayout.TagAdapter;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the app's UI event bus from onCreate to onDestroy so that onEventMainThread
 * receives the HTTP and server results for this screen.
 */
public class SendTeacherNotice extends BaseActivity implements View.OnClickListener {
    /**
     * The three mode constants are also the dialog item indexes, the request codes for the
     * selector screens and the result codes read back in onActivityResult, so their values must
     * stay in step with send_Mode_Items.
     */
    public static final int SEND_MODE_SCHDEPTS = 1;//按部门
    public static final int SEND_MODE_GROUP = 2;//按组
    public static final int SEND_MODE_TEACHER = 3;//具体人员
    /**
     * -1 means no range chosen yet, and send() refuses to send in that state; 0 means the whole
     * school.
     */
    private int send_Mode = -1;//发送模式
    /**
     * The index of each entry is the send_Mode value it selects: 0 for the whole school, then 1 to
     * 3 matching the constants above.
     */
    private String[] send_Mode_Items = new String[]{"发全校同事", "按部门", "按分组", "具体对象"};

    private MyApp myApp;
    private MyHttpHandler httpHandler;
    private Gson gson;

    private TextView btn_send;//发送
    private ImageButton btn_back;//返回
    private TextView tv_title;
    private EditText et_content;//内容
    private RelativeLayout btn_range;//发送范围
    private TextView tv_range;//发送范围
    private RelativeLayout drawer_rl;//发送对象
    private ImageView drawer_imag;
    private TextView drawer_tv;
    private RelativeLayout range_detail_rl;
    /**
     * Names shown as tags in the detail panel. For named teachers it is filled straight from the
     * selection; for departments and groups it stays empty until the drawer is first opened and
     * the names are fetched.
     */
    private List<String> members = new ArrayList<>();
    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;//用来动态加载item_tagflow.xml里的布局

    /**
     * The checked entries of the current mode. This is the only source of the IDs sent with the
     * notice, so it is empty for the whole-school mode.
     */
    private List<SelectorItemsEntity> selectorItems = new ArrayList<>();
    /**
     * The full candidate lists per mode, with their check states. Each stays null until its first
     * fetch and is then reused, so the selector reopens with the earlier choices still ticked.
     */
    private List<SelectorItemsEntity> teacherItems = null;
    private List<SelectorItemsEntity> schdeptItems = null;
    private List<SelectorItemsEntity> teaGroupItems = null;

    private SwitchButton btn_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendteachernotice2);
        myApp = (MyApp) getApplicationContext();
        myApp.getUiEventBus().register(this);

        httpHandler = new MyHttpHandler(myApp);

        gson = new Gson();
        mInflater = LayoutInflater.from(this);
        initView();
        initData();
    }


    void initData() {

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
        tv_title.setText("通知同事");

        et_content = (EditText) findViewById(R.id.id_sendteachernotice_et_content);
        btn_range = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_range);
        btn_range.setOnClickListener(this);
        tv_range = (TextView) findViewById(R.id.id_sendteachernotice_tv_range);
        tv_range.setText("");

        drawer_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_btn_drawer);
        drawer_rl.setOnClickListener(this);
        drawer_tv = (TextView) findViewById(R.id.id_sendteachernotice_drawer_tv);
        drawer_imag = (ImageView) findViewById(R.id.id_sendteachernotice_drawer_image);

        range_detail_rl = (RelativeLayout) findViewById(R.id.id_sendteachernotice_rl_range_detail);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_sendteachernotice_TagFlowLayout);
        initDrawerView();

        btn_switch = (SwitchButton) findViewById(R.id.id_sendteacher_btn_switch);
    }

    /**
     * The collapsed, hidden state used whenever no specific target is selected: the count row is
     * hidden and cached member names are dropped.
     */
    void initDrawerView() {
        drawer_rl.setVisibility(View.GONE);
        range_detail_rl.setVisibility(View.GONE);
        setDrawerImageView(270);
        drawer_tv.setText("共发送0人");
        members.clear();
    }

    /**
     * Unlike initDrawerView, this keeps the row visible with the recipient count and leaves
     * members alone, so callers clear or refill members themselves.
     */
    void setDrawerView(int num) {
        drawer_rl.setVisibility(View.VISIBLE);
        range_detail_rl.setVisibility(View.GONE);
        setDrawerImageView(270);
        drawer_tv.setText("共发送" + num + "人");
    }

    /**
     * A new adapter is built over the same members list after each change to it, so the tags
     * always show the list's current contents.
     */
    void initMemberView() {
        mFlowLayout.setAdapter(new TagAdapter<String>(members) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_tagflow, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * 设置圖片旋轉
     */
    private void setDrawerImageView(int angle) {
        // The same arrow bitmap is decoded on each call and then rotated: 270 degrees marks the
        // panel as collapsed and 90 as expanded.
        Bitmap tmpBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.all_icon_back_pressed_light);
        drawer_imag.setImageBitmap(ToolUtils.rotaingImageView(angle, tmpBitmap));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_sendteachernotice_btn_range://选择发送范围
                selectorSendMode();
                break;
            case R.id.id_sendteachernotice_btn_drawer:
                // The drawer toggles. If the panel is open it collapses; otherwise it opens at
                // once when names are already known, or first fetches them, and memberHandler
                // opens it when the data arrives.
                if (range_detail_rl.getVisibility() == View.VISIBLE) {
                    setDrawerImageView(270);
                    range_detail_rl.setVisibility(View.GONE);
                    range_detail_rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
                } else {
                    if (members.size() > 0) {
                        setDrawerImageView(90);
                        range_detail_rl.setVisibility(View.VISIBLE);
                        range_detail_rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));

                    } else {
                        LoadingDialog.showLoadingDialog(this);
                        loadMembers();
                    }
                }
                break;
            case R.id.id_action_bar_left_imgbutton://返回
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton://发送
                send();
                break;
        }
    }

    /**
     * Receives the replies to loadMembers on the main thread. Message code 100 carries the JSON
     * body under the key "JSON". Each reply appends its names to members, so names from several
     * departments or groups build up as the replies arrive.
     */
    Handler memberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                LoadingDialog.dismissLoadingDialog();
                setDrawerImageView(90);
                range_detail_rl.setVisibility(View.VISIBLE);
                range_detail_rl.startAnimation(AnimationUtils.loadAnimation(SendTeacherNotice.this, R.anim.footer_appear));

                // A body of "null" means that department or group has no members. The panel is
                // still opened, but no tags are added. An empty body, from a failed request, parses
                // to null and adds none either.
                if (!("null".equals(msg.getData().getString("JSON").trim().toLowerCase()))) {

                    // The body is read as a JSON array of GroupMemberEntity, and only each
                    // member's trimmed name is kept.
                    List<GroupMemberEntity> mList = gson.fromJson(msg.getData().getString("JSON").trim(),
                            new TypeToken<List<GroupMemberEntity>>() {
                            }.getType());
                    for (int i = 0; mList != null && i < mList.size(); i++) {
                        members.add(mList.get(i).getMemberName().trim());
                    }
                    initMemberView();
                }
            }

        }
    };

    /**
     * 获取成员姓名
     */
    private void loadMembers() {
        // One request is sent per selected department or group, and each is tagged with code 100
        // so its reply reaches memberHandler. The endpoint, 9 or 10, depends on the mode, and the
        // item value is passed as GroupID.
        for (int i = 0; i < selectorItems.size(); i++) {

            String url = "";
            if (send_Mode == SEND_MODE_SCHDEPTS) {//部门
                url = MyHttpHandler.getJSONUrl(9, myApp.getMySharedPreference().getSessionKey().trim());
            } else if (send_Mode == SEND_MODE_GROUP) {//分组
                url = MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey().trim());
            }
            url += "&GroupID=" + selectorItems.get(i).getItemsValue();

            httpHandler.getHttpJson(url, memberHandler, 100);
        }
    }

    /**
     * 选择发送范围
     */
    private void selectorSendMode() {
        // send_Mode is changed as soon as a row is tapped, so the confirm button acts on the row
        // tapped last. 取消 calls cancel(), which fires the cancel listener below and puts the
        // earlier mode back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择发送范围");
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For each specific mode, the selector opens straight away from the cached list.
                // Otherwise the list is requested and the loading dialog shown, and
                // onEventMainThread opens the selector when the list arrives. Whole school needs
                // no list, so it only clears any earlier selection.
                switch (send_Mode) {
                    case 0:
                        tv_range.setText("发全校同事");
                        initDrawerView();
                        clearSelectorItems();
                        break;
                    case SEND_MODE_SCHDEPTS://按部门
                        tv_range.setText("按部门");
                        if (null != schdeptItems && schdeptItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getSchDepts(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                    case SEND_MODE_GROUP://按分组
                        tv_range.setText("按分组");
                        if (null != teaGroupItems && teaGroupItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getTeacherGroup(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                    case SEND_MODE_TEACHER://具体对象
                        if (null != teacherItems && teacherItems.size() > 0) {
                            intentSelectItemsView();
                        } else {
                            LoadingDialog.showLoadingDialog(SendTeacherNotice.this);
                            httpHandler.getAllTeacher(myApp.getMySharedPreference().getSessionKey());
                        }
                        break;
                }

            }
        });

        // 取消 puts back the mode chosen before this dialog opened.
        final int lastMode = send_Mode;
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                send_Mode = lastMode;
            }
        });

        // The current mode is pre-checked. With -1, no row is checked the first time the dialog
        // opens.
        builder.setSingleChoiceItems(send_Mode_Items, send_Mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send_Mode = which;
            }
        });

        builder.show();
    }

    /**
     * 发送
     */
    void send() {
        if (send_Mode == -1) {
            DialogUitls.showToast(this, "请选择发送范围");
        } else if ("".equals(et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入通知内容...");
        } else {
            // The sender's display name is read from the local database by user ID. The target IDs
            // come from getSend_TargetIDs, and the time stamp uses the format yyyyMMdd HH:mm:ss.
            // The result comes back as a ServerEvent with what 7.
            LoadingDialog.showLoadingDialog(this, "发送中...");
            WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(SendTeacherNotice.this);

            String reserve = "";
            // With the switch on, the last argument is "999"; otherwise it is an empty string.
            if (btn_switch.isChecked()) {
                reserve = "999";
            }
            MyServerHandler.getInstance(this).send_TeacherNotice(myApp.getMySharedPreference().getSessionKey(),
                    myApp.getMySharedPreference().getUserID(),
                    db.getUserName(myApp.getMySharedPreference().getUserID()),
                    send_Mode,
                    getSend_TargetIDs(),
                    et_content.getText().toString().trim(),
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                    reserve);

        }
    }

    /**
     * Joins the selected item values with commas. For example, values 12 and 15 give "12,15":
     * "12,15," is built first and the final comma is cut off. With nothing selected, as in
     * whole-school mode, it returns "0".
     */
    String getSend_TargetIDs() {
        String s = "0";

        if (selectorItems.size() > 0) {
            String str = "";
            for (int i = 0; i < selectorItems.size(); i++) {
                str += selectorItems.get(i).getItemsValue() + ",";
            }

            s = str.substring(0, str.length() - 1);
        }

        return s;
    }

    /**
     * Departments and groups use PublicSelectorGroupItems, and named teachers use
     * PublicSelectorItems. The cached list travels with its check states, and send_Mode is both
     * passed as a string extra and used as the request code.
     */
    void intentSelectItemsView() {
        Intent intent = null;
        switch (send_Mode) {
            case SEND_MODE_SCHDEPTS://按部门
                intent = new Intent(this, PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                tv_range.setText("按部门");
                intent.putExtra("Title", "按部门");
                intent.putExtra("SelectorItems", (Serializable) schdeptItems);
                break;
            case SEND_MODE_GROUP://按分组
                intent = new Intent(this, PublicSelectorGroupItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                tv_range.setText("按分组");
                intent.putExtra("Title", "按分组");
                intent.putExtra("SelectorItems", (Serializable) teaGroupItems);
                break;
            case SEND_MODE_TEACHER://具体对象
                intent = new Intent(this, PublicSelectorItems.class);
                intent.putExtra("SEND_MODE", "" + send_Mode);
                intent.putExtra("Title", "具体对象");
                intent.putExtra("SelectorItems", (Serializable) teacherItems);
                break;
        }

        startActivityForResult(intent, send_Mode);
    }

    /**
     * The selector's result code, not the request code, decides the mode branch here. A
     * SelectorItems extra whose string form is empty means the selection was cleared, and the
     * whole range is reset to nothing chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String names = "";
        switch (resultCode) {
            case SEND_MODE_SCHDEPTS://按部门
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    members.clear();
                    initDrawerView();
                    send_Mode = -1;
                } else {
                    // The returned list replaces the cache, so its check states are kept for the
                    // next visit. Each checked department's memo is added to the recipient count.
                    // Only the first two names are shown. For example, A (memo 5), B (3) and C (2)
                    // checked give a count of 10, then "A,B," trimmed to "A,B", then "A,B等3个部门".
                    schdeptItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");
                    names = "";
                    int num = 0;
                    selectorItems.clear();
                    // Member names are cleared rather than rebuilt here, so opening the drawer
                    // fetches them again for the new selection.
                    members.clear();
                    if (schdeptItems.size() > 0) {
                        for (int i = 0; i < schdeptItems.size(); i++) {
                            if (schdeptItems.get(i).getItemsCheck()) {
                                num += Integer.valueOf(schdeptItems.get(i).getItemsMemo());
                                selectorItems.add(schdeptItems.get(i));

                                if (selectorItems.size() <= 2) {
                                    names += schdeptItems.get(i).getItemsText() + ",";
                                }
                            }
                        }

                        names = names.substring(0, names.length() - 1);
                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "个部门";
                        }
                    }
                    tv_range.setText(names);
                    setDrawerView(num);
                }

                break;
            case SEND_MODE_GROUP://按分组
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    members.clear();
                    initDrawerView();
                    send_Mode = -1;
                } else {
                    // Works the same way as the department branch, adding each checked group's
                    // memo to the count and ending with 个分组 when more than two are chosen.
                    teaGroupItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");
                    names = "";
                    int num = 0;
                    selectorItems.clear();
                    members.clear();
                    if (teaGroupItems.size() > 0) {
                        for (int i = 0; i < teaGroupItems.size(); i++) {
                            if (teaGroupItems.get(i).getItemsCheck()) {
                                num += Integer.valueOf(teaGroupItems.get(i).getItemsMemo());
                                selectorItems.add(teaGroupItems.get(i));

                                if (selectorItems.size() <= 2) names += teaGroupItems.get(i).getItemsText() + ",";
                            }
                        }

                        names = names.substring(0, names.length() - 1);

                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "个分组";
                        }
                    }
                    tv_range.setText(names);
                    setDrawerView(num);
                }

                break;
            case SEND_MODE_TEACHER://具体对象
                if ("".equals(data.getSerializableExtra("SelectorItems").toString())) {
                    tv_range.setText("");
                    initItemsCheckBox();
                    clearSelectorItems();
                    members.clear();
                    initDrawerView();
                    send_Mode = -1;
                } else {
                    // For named teachers, each checked entry counts as one recipient and its name
                    // goes straight into members. The tag panel is therefore rebuilt here, and no
                    // fetch is needed when the drawer opens.
                    teacherItems = (List<SelectorItemsEntity>) data.getSerializableExtra("SelectorItems");
                    names = "";
                    int num = 0;
                    selectorItems.clear();
                    members.clear();
                    if (teacherItems.size() > 0) {
                        for (int i = 0; i < teacherItems.size(); i++) {
                            if (teacherItems.get(i).getItemsCheck()) {
                                selectorItems.add(teacherItems.get(i));
                                members.add(teacherItems.get(i).getItemsText().trim());
                                num++;
                                if (selectorItems.size() <= 2) names += teacherItems.get(i).getItemsText() + ",";
                            }
                        }

                        names = names.substring(0, names.length() - 1);


                        if (selectorItems.size() > 2) {
                            names += "等" + selectorItems.size() + "人";
                        }
                    }
                    tv_range.setText(names);
                    setDrawerView(num);
                    initMemberView();
                }

                break;
        }
    }

    /**
     * Unticks every cached item of the current mode so the selector next opens empty. It switches
     * on send_Mode, so callers must run it before setting send_Mode to -1.
     */
    void initItemsCheckBox() {
        switch (send_Mode) {
            case SEND_MODE_SCHDEPTS://按部门
                for (int i = 0; i < schdeptItems.size(); i++) {
                    schdeptItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_GROUP://按分组
                for (int i = 0; i < teaGroupItems.size(); i++) {
                    teaGroupItems.get(i).setItemsCheck(false);
                }
                break;
            case SEND_MODE_TEACHER://具体对象
                for (int i = 0; i < teacherItems.size(); i++) {
                    teacherItems.get(i).setItemsCheck(false);
                }
                break;
        }
    }

    private void clearSelectorItems() {
        selectorItems.clear();
    }

    /**
     * The what codes 2, 3 and 4 answer getAllTeacher, getSchDepts and getTeacherGroup. A non-null
     * list is cached and the selector opened; a null one shows a toast. The loading dialog is
     * dismissed after any HttpEvent, whether or not its code is handled.
     */
    public void onEventMainThread(MyServerEvent event) {

        if (event instanceof HttpEvent) {
            HttpEvent httpEvent = (HttpEvent) event;
            LogUtil.e("Send", "onEventMainThread what is :" + httpEvent.getWhat());
            switch (httpEvent.getWhat()) {
                case 2://全部教师
                    if (null != httpEvent.getObj()) {
                        teacherItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(this, "加载失败...");
                    }
                    break;
                case 3://部门
                    if (null != httpEvent.getObj()) {
                        schdeptItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(this, "没有部门可选");
                    }
                    break;
                case 4://分组
                    if (null != httpEvent.getObj()) {
                        teaGroupItems = (List<SelectorItemsEntity>) httpEvent.getObj();
                        intentSelectItemsView();
                    } else {
                        DialogUitls.showToast(this, "没有分组可选...");
                    }
                    break;

            }
            LoadingDialog.dismissLoadingDialog();
        } else if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            if (serverEvent.getWhat() == 7) {//发送通知的结果
                LoadingDialog.dismissLoadingDialog();
                // An object that reads as 0 means success. The content is then passed to
                // addStatusReport, and the range, the selection, the check states, the drawer and
                // the switch are all reset so the next notice starts fresh.
                if (Integer.valueOf(serverEvent.getObj().toString()) == 0) {//成功
                    MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());

                    tv_range.setText("");
                    clearSelectorItems();
                    initItemsCheckBox();
                    initDrawerView();
                    send_Mode = -1;
                    btn_switch.setChecked(false);
                    DialogUitls.showToast(SendTeacherNotice.this, "发送成功");
                } else {
                    DialogUitls.showToast(this, "发送失败...");
                }
            }

        }
    }

}
