/*
 * Stand-in for xUtils (com.lidroid.xutils): sets an activity's @ContentView layout and binds each
 * @ViewInject field, of the class and its own superclasses, to the view with that id.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                // Only @ViewInject is read in this stub; xUtils also handles @ResInject,
                // @PreferenceInject and event annotations such as @OnClick.
                if (viewInject != null) {
                    View found = view.findViewById(viewInject.value());
                    if (found != null) {
                        try {
                            field.setAccessible(true);
                            field.set(handler, found);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
