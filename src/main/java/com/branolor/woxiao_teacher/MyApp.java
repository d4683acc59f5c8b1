/*
 * Application object created once per process. It builds the two event buses and the preference
 * wrapper, starts CoreService, installs CrashHandler and loads emoji data, and keeps the current
 * chat target for other screens.
 */
package com.branolor.woxiao_teacher;

import android.app.Application;
import android.content.Intent;

import com.branolor.woxiao_teacher.emoji.FaceConversionUtil;

import de.greenrobot.event.EventBus;

public class MyApp extends Application {
	// 自定义的SharePreference
	public MySharedPreference mySharedPreference;

	// 事件总线 UI交互界面使用
	public EventBus uiEventBus;

	// 服务之间交互管理服务
	public EventBus serviceEventBus;

	// 当前聊天对象
	public int current_Chat_TargetType = 0;
	/**
	 * Both type and ID stay 0 until a setter is called.
	 */
	public int current_Chat_TargetID = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		// 创建Bus
		uiEventBus = new EventBus();
		// Events posted on one bus reach only subscribers registered on that bus; CoreService uses
		// serviceEventBus.
		serviceEventBus = new EventBus();
		// 创建SharedPreference
		mySharedPreference = new MySharedPreference(this);

		// 服务开启
		Intent intent = new Intent(this, CoreService.class);
		// Buses and preferences are set before this call, so they exist when CoreService reads
		// them through this object.
		startService(intent);

		// 切换异常处理类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		
		FaceConversionUtil.getInstace().getFileText(this);

	}

	public EventBus getServiceEventBus() {
		return serviceEventBus;
	}

	public EventBus getUiEventBus() {
		return uiEventBus;
	}

	public MySharedPreference getMySharedPreference() {
		return mySharedPreference;
	}

	public int getCurrent_Chat_TargetType() {
		return current_Chat_TargetType;
	}

	public void setCurrent_Chat_TargetType(int current_Chat_TargetType) {
		this.current_Chat_TargetType = current_Chat_TargetType;
	}

	public int getCurrent_Chat_TargetID() {
		return current_Chat_TargetID;
	}

	public void setCurrent_Chat_TargetID(int current_Chat_TargetID) {
		this.current_Chat_TargetID = current_Chat_TargetID;
	}

}
