// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: fills @ViewInject
// fields with findViewById and sets @OnClick methods as click listeners, through reflection over
// the object's class and its superclasses (up to the first android.* / java.* class).
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUtils {
	private ViewUtils() {
	}

	/** Looks the views up in the activity's content. */
	public static void inject(Activity activity) {
		injectObject(activity, activity, null);
	}

	/** Looks the view's own fields' views up inside it. */
	public static void inject(View view) {
		injectObject(view, null, view);
	}

	/** Looks handler's views up inside view (fragments, holders). */
	public static void inject(Object handler, View view) {
		injectObject(handler, null, view);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectObject(final Object handler, Activity activity, View root) {
		// Superclasses first, so a subclass's binding of the same id wins.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			classes.add(c);
		}
		Collections.reverse(classes);
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = find(activity, root, inject.value());
				if (view == null) {
					// Not in this view: the field keeps what an earlier inject found (HomeFragment
					// injects from its whole view, then again from its state view).
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					Log.e("ViewUtils", "cannot set " + c.getName() + "." + field.getName(), e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = find(activity, root, id);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								if (cause instanceof Error) {
									throw (Error) cause;
								}
								throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
