/*
 * Shows a list of selectable entries handed in by the launching intent, lets the user narrow it by
 * typed text or jump to an initial letter from the side bar, and hands the list back to the
 * caller. The entries arrive in the "SelectorItems" extra and stay in items; filtering only passes
 * subsets of the same entry objects to the adapter. Confirming returns the whole items list once
 * at least one entry is checked, while the back button and the back key both return an empty
 * string. Every result uses the caller's SEND_MODE value as the result code, so the caller tells
 * selectors apart by that code.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SelectorItemAdapter;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicSelectorItems extends Activity implements View.OnClickListener{

    private SelectorItemAdapter adapter;
    private ClearEditText mClearEditText;
    private MyApp myApp;

    private ImageButton btn_back;
    private TextView btn_submit;
    private TextView tv_title;
    private ListView listView;
    private TextView mDialog;
    private SideBar mSideBar;
    //私有成员
    private int send_Mode;
    /**
     * Replaced in initData by the list from the intent; the confirm check and the returned result
     * always use this full list, never the filtered subset.
     */
    private List<SelectorItemsEntity> items = new ArrayList<SelectorItemsEntity>();/** 传过来的所有项目 **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_selectoritems);
        myApp = (MyApp) getApplicationContext();

        // initView must run first, because initData writes to tv_title and listView, which
        // initView looks up.
        initView();
        initData();
    }

    void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_submit = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_submit.setOnClickListener(this);
        btn_submit.setText("确定");

        tv_title = (TextView) findViewById(R.id.id_action_bar_title);

        listView = (ListView) findViewById(R.id.id_selectoritems_listview);
        mDialog = (TextView)findViewById(R.id.id_selectoritems_index_dialog);
        mSideBar = (SideBar)findViewById(R.id.id_selectoritems_sidrbar);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no entry starts with the touched letter, so the list is left where it
                // is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.id_selectoritems_tv_filter);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    void initData() {

        Intent intent = getIntent();
        // SEND_MODE arrives as a decimal string and becomes the result code; a missing or
        // non-numeric value throws NumberFormatException here, and a missing Title makes trim()
        // throw.
        send_Mode = Integer.valueOf(intent.getStringExtra("SEND_MODE"));
        tv_title.setText(intent.getStringExtra("Title").trim());
        items = (List<SelectorItemsEntity>) intent.getExtras().getSerializable("SelectorItems");
        adapter = new SelectorItemAdapter(myApp.getApplicationContext(),items);
        listView.setAdapter(adapter);
    }

    /**
     * 将未匹配上的隐藏或者移除
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SelectorItemsEntity> filterDateList = new ArrayList<SelectorItemsEntity>();

        // An empty query shows items itself again rather than a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = items;
        } else {
            filterDateList.clear();
            for (SelectorItemsEntity item : items) {
                // The upper-cased pinyin and text are joined into one string, so a query can hit
                // either part: for pinyin "zhang" and text "张三" the key is "ZHANG张三", and the
                // query "ang" matches as "ANG".
                String name = item.getItemsPinyin().toUpperCase() + item.getItemsText().toUpperCase();
                if (name.indexOf(filterStr.toUpperCase().toString()) != -1) {
                    filterDateList.add(item);
                }
            }
        }

        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                intent.putExtra("SelectorItems","");
                // An empty string under the SelectorItems key tells the caller nothing was
                // confirmed.
                setResult(send_Mode, intent);
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                //验证是否选择了发送对象
                boolean chk = false;
                // Checks the full list, so an entry checked earlier still counts while the filter
                // hides it.
                for(int i = 0;i<items.size();i++){
                    if(items.get(i).getItemsCheck()){
                        chk = true;
                        break;
                    }
                }
                if(chk){
                    // The whole list goes back, unchecked entries included; the caller reads each
                    // entry's check flag.
                    intent.putExtra("SelectorItems",(Serializable) items);
                    setResult(send_Mode, intent);
                    finish();
                }else{
                    DialogUitls.showToast(PublicSelectorItems.this, "至少选择一个发送对象");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        //监听返回健
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("SelectorItems","");
            setResult(send_Mode, intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
