// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves. It really injects: by
// reflection it sets each @ViewInject field to the view of that id and binds each @OnClick method
// (taking a View) as the click listener of the views with those ids.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	// 在setContentView之后调用
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	// fragment/adapter: 从view中查找
	public static void inject(final Object handler, View view) {
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					field.set(handler, view.findViewById(viewInject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				view.findViewById(id).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						}
					}
				});
			}
		}
	}
}
