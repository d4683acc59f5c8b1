/*
 * Composes and sends a homework message: the teacher picks a course, a class and a signature,
 * types the content, and send() passes them to MyServerHandler once all are filled in. The course
 * comes back from CourseSelectorActivity and the class from MyClsClassSelectorActivity, whose
 * class list is fetched over HTTP when none is cached and then kept in classList. Server and HTTP
 * replies arrive asynchronously on the app's UI event bus, registered in onCreate and unregistered
 * in onDestroy, and are handled in onEventMainThread: HTTP event 1 carries the class list, server
 * event 5 the send result. The course and class labels double as the "chosen" flags that send()
 * and the content watcher test.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CourseEntity;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.event.HttpEvent;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import java.io.Serializable;
import java.util.List;

public class SendHomeWork extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView btn_send;
    private TextView tv_title;
    private EditText et_content;

    private RelativeLayout btn_course;
    private RelativeLayout btn_class;
    private RelativeLayout btn_sendname;

    private TextView tv_course;
    private TextView tv_class;
    private TextView tv_sendname;

    private MyApp myApp;
    /**
     * 0 until a course is picked or detected from the content, and again after a successful send.
     */
    private int courseID = 0; //选择的课程ID
    /**
     * 0 until the class selector returns one, and again after a successful send.
     */
    private int classID = 0; //选择的班级ID
    private List<CourseEntity> courses; //用于选择的课程数据源
    /**
     * Signature choices, built in initData only when the local database knows the teacher's name.
     */
    private String[] sendNameItems;
    private List<CrsClassEntity> classList; //用于选择的班级数据源

    private int courseSelectIndex = 0; //默认选择索引
    private int sendNameSelectIndex = 0; //落款默认选择索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_homework2);
        myApp = (MyApp) getApplicationContext();

        // Registered before any request can be made so replies reach onEventMainThread; onDestroy
        // unregisters.
        myApp.getUiEventBus().register(this);

        initView();
        initData();
    }

    void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_send = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_send.setOnClickListener(this);
        btn_send.setText("发送");

        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText("作业发送");

        et_content = (EditText) findViewById(R.id.id_sendhomework_et_content);
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Course detection runs only while no course is shown: the first course, in list
                // order, whose trimmed name occurs in the content is taken. With courses 语文 and 数学
                // and content 今天数学练习, index 1 is chosen and courseID becomes that course's ID.
                // Once set, later edits do not change it; a successful send clears the label and
                // re-enables detection.
                if ("".equals(tv_course.getText().toString().trim())) {
                    for (int k = 0; k < courses.size(); k++) {
                        if (s.toString().indexOf(courses.get(k).getCourseName().toString().trim()) >= 0) {

                            tv_course.setText(courses.get(k).getCourseName().toString().trim());
                            courseSelectIndex = k;
                            courseID = courses.get(courseSelectIndex).getCourseID();
                            break;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_course = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_course);
        btn_course.setOnClickListener(this);
        btn_class = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_class);
        btn_class.setOnClickListener(this);
        btn_sendname = (RelativeLayout) findViewById(R.id.id_sendhomework_btn_sendname);
        btn_sendname.setOnClickListener(this);

        tv_course = (TextView) findViewById(R.id.id_sendhomework_tv_course);
        // An empty label is what send() and the content watcher read as "not chosen".
        tv_course.setText("");
        tv_class = (TextView) findViewById(R.id.id_sendhomework_tv_class);
        tv_class.setText("");
        tv_sendname = (TextView) findViewById(R.id.id_sendhomework_tv_sendname);

    }

    void initData() {

        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
        courses = db.getCourseList();

        String teacherName = db.getUserName(myApp.getMySharedPreference().getUserID());
        if (!"".equals(teacherName)) {

            // Three signature forms are offered; for the name 王小明 they are 王老师, 王小明老师 and 王小明. The
            // first is shown by default, matching sendNameSelectIndex 0, and the non-empty check
            // keeps substring(0, 1) in range.
            sendNameItems = new String[3];
            sendNameItems[0] = teacherName.substring(0, 1) + "老师";
            sendNameItems[1] = teacherName + "老师";
            sendNameItems[2] = teacherName;
            tv_sendname.setText(sendNameItems[0].trim());
        } else {
            tv_sendname.setText("");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_sendhomework_btn_course:

                Intent selectorIntent = new Intent(SendHomeWork.this, CourseSelectorActivity.class);
                selectorIntent.putExtra("COURSE", (Serializable) courses);
                // The result is matched in onActivityResult by the selector's result code
                // SELECTOR_COURSE, not by this request code 100.
                startActivityForResult(selectorIntent, 100);
                break;

            case R.id.id_sendhomework_btn_class:

                // A cached list opens the selector at once; otherwise a loading dialog is shown
                // and the class request is sent, and the reply (HTTP event 1) opens the selector
                // and closes the dialog.
                if (classList != null && classList.size() > 0) {

                    showClassSelector(classList);
                } else {
                    LoadingDialog.showLoadingDialog(this);
                    MyHttpHandler http = new MyHttpHandler(myApp.getApplicationContext());

                    http.getCrsClass(myApp.getMySharedPreference().getSessionKey());
                }

                break;

            case R.id.id_sendhomework_btn_sendname:

                AlertDialog.Builder sendNameBuilder = new AlertDialog.Builder(this);
                sendNameBuilder.setTitle("选择落款");
                // Opens with the last chosen signature selected; picking one records its index,
                // shows it and closes the dialog.
                sendNameBuilder.setSingleChoiceItems(sendNameItems, sendNameSelectIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendNameSelectIndex = which;
                        tv_sendname.setText(sendNameItems[which].trim());
                        dialog.dismiss();

                    }
                });
                sendNameBuilder.show();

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
     * 班级选择器
     *
     * @param list
     */
    private void showClassSelector(List<CrsClassEntity> list) {
        Intent selectorIntent = new Intent(SendHomeWork.this, MyClsClassSelectorActivity.class);
        // View type 88 and request code 88; onActivityResult recognises the class result by result
        // code 88.
        selectorIntent.putExtra("VIEWTYPE", 88);
        selectorIntent.putExtra("CRSCLASS", (Serializable) list);

        startActivityForResult(selectorIntent, 88);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode, which each selector sets itself; a missing CLASSID
        // or COURSEID leaves the ID at 0.
        if (resultCode == 88) {
            tv_class.setText(data.getCharSequenceExtra("CLASSNAME"));
            classID = data.getIntExtra("CLASSID", 0);

        } else if (resultCode == CourseSelectorActivity.SELECTOR_COURSE) {
            tv_course.setText(data.getCharSequenceExtra("COURSENAME"));
            courseID = data.getIntExtra("COURSEID", 0);
        }
    }


    public void send() {

        // Checked in order course, class, content, and only the first missing one is reported. The
        // content is checked trimmed, as it is sent.
        if (tv_course.getText().equals("")) {
            DialogUitls.showToast(this, "请选择科目...");
        } else if (tv_class.getText().equals("")) {
            DialogUitls.showToast(this, "请选择班级...");
        } else if ("".equals(et_content.getText().toString().trim())) {
            DialogUitls.showToast(this, "请输入作业内容...");
        } else {

            LoadingDialog.showLoadingDialog(this, "发送中...");
            // The body is the trimmed content, a dot and the signature, so 完成第三课练习 with 王老师 gives
            // 完成第三课练习.王老师; the time is formatted as yyyyMMdd HH:mm:ss. The result arrives later as
            // server event 5.
            MyServerHandler.getInstance(this).send_HomeWork(myApp.getMySharedPreference().getSessionKey(),
                    myApp.getMySharedPreference().getUserID(),
                    classID,
                    courseID,
                    et_content.getText().toString().trim() + "." + tv_sendname.getText().toString().trim(),
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"),
                    "");
        }
    }


    //组件接收事件处理(EventBus)
    public void onEventMainThread(MyServerEvent event) {

        // Called by EventBus on the main thread for each posted MyServerEvent; only HTTP event 1
        // and server event 5 are handled here.
        if (event instanceof HttpEvent) {

            HttpEvent httpEvent = (HttpEvent) event;
            LogUtil.e("SendHomework", "onEventMainThread what is :" + httpEvent.getWhat());
            switch (httpEvent.getWhat()) {
                case 1:

                    // A null reply discards any cached list so the next tap requests it again; the
                    // selector is still opened, with a null list.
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

                case 5:

                    LoadingDialog.dismissLoadingDialog();

                    // The reply object is parsed as an integer and 0 means success.
                    if (Integer.valueOf(serverEvent.getObj().toString()) == 0) { //发送成功

                        //将内容添加到状态栏上
                        MyServerHandler.getInstance(myApp).addStatusReport(et_content.getText().toString());

                        // Course and class are cleared for the next message while the content and
                        // signature stay; clearing the course label lets the content watcher
                        // detect a course again.
                        courseID = 0;
                        classID = 0;
                        tv_course.setText("");
                        tv_class.setText("");
                        DialogUitls.showToast(this, "发送成功");
                    } else {

                        DialogUitls.showToast(this, "发送失败...");
                    }
                    break;
            }
        }

    }
}
