/*
 * Lets a teacher pick classes from a list passed in by the caller and returns the choice as the
 * activity result. onCreate reads the mode and the list, builds one display name per class with
 * getClassName, and sets up the list for a single tap or for multiple choice. In multiple-choice
 * mode each tap copies the row's tick into its entity, so the list that the submit button returns
 * carries the ticks. Position i in names, in the ListView and in classList is always the same
 * class.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class selector. VIEWTYPE 88 (SendHomeWork): one class is tapped and answered with CLASSNAME and
 * CLASSID under result code 88. VIEWTYPE 99 (SendNotice): classes are ticked and 确定 answers the
 * whole CRSCLASS list with its ticks under result code 99. Back answers nothing.
 */
public class MyClsClassSelectorActivity extends Activity implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView btn_submit;
    private TextView tv_title;
    private ListView listView;

    private int viewType;
    private List<CrsClassEntity> classList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_selector);

        // A missing VIEWTYPE defaults to 88, and any value other than 99 behaves as single-pick
        // mode.
        viewType = getIntent().getIntExtra("VIEWTYPE", 88);
        // This is an unchecked cast, so the extra must really be a List of CrsClassEntity.
        classList = (List<CrsClassEntity>) getIntent().getSerializableExtra("CRSCLASS");
        // The callers open the selector even when the class list could not be loaded.
        if (classList == null) {
            classList = new ArrayList<CrsClassEntity>();
        }

        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_submit = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_title.setText("选择班级");

        // names[i] is built from classList.get(i), so onItemClick can look up the entity directly
        // by list position.
        String[] names = new String[classList.size()];
        for (int i = 0; i < classList.size(); i++) {
            names[i] = getClassName(classList.get(i));
        }

        listView = (ListView) findViewById(R.id.id_clsclass_selector_listview);
        if (viewType == 99) {
            btn_submit.setText("确定");
            // The submit listener is only attached in mode 99, so in single-pick mode the right
            // action-bar text never reaches onClick.
            btn_submit.setOnClickListener(this);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
            // The initial ticks come from each entity's isCheck flag, so a list returned earlier
            // and passed back in shows the earlier selection.
            for (int i = 0; i < classList.size(); i++) {
                listView.setItemChecked(i, classList.get(i).isCheck());
            }
        } else {
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrsClassEntity crsClass = classList.get(position);
                if (viewType == 99) {
                    // In multiple-choice mode the ListView has already toggled the row when this
                    // runs, so the entity takes the row's new state.
                    crsClass.setIsCheck(listView.isItemChecked(position));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("CLASSNAME", getClassName(crsClass));
                    // CLASSID is the same numeric class code that getClassName builds, sent as an
                    // Integer extra.
                    intent.putExtra("CLASSID", Integer.valueOf(crsClass.getAppSectID() + crsClass.getClassID()));
                    setResult(88, intent);
                    finish();
                }
            }
        });
    }

    // The class code is built from the same two IDs as SendNotice's range, e.g. 1 and "101" give 1101.
    private String getClassName(CrsClassEntity crsClass) {
        return ToolUtils.convertClassName(Integer.valueOf(crsClass.getAppSectID() + crsClass.getClassID()),
                crsClass.getCu_ClassName().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                Intent intent = new Intent();
                // The cast picks the Serializable overload of putExtra. When the caller sent no
                // list, this returns the empty ArrayList created in onCreate.
                intent.putExtra("CRSCLASS", (Serializable) classList);
                setResult(99, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
