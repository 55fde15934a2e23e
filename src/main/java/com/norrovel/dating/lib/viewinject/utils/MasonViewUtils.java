/*
 * inject walks the target's class and superclasses until a framework class. For each annotated
 * field and method it turns the id name into a resource id with getIdentifier and finds that view
 * under root. It then assigns the view to the field, or sets a click listener that calls the
 * method by reflection. An instance holds only the Context used for the lookup.
 */
package com.norrovel.dating.lib.viewinject.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds {@link BindViewById} fields and {@link OnClickEvent} methods of an object to the views
 * under a root, looking the ids up by name. An id name the root does not hold is skipped.
 */
public class MasonViewUtils {

    private static final String TAG = "MasonViewUtils";

    private final Context mContext;

    private MasonViewUtils(Context context) {
        mContext = context;
    }

    /**
     * A new instance on each call; nothing is cached.
     */
    public static MasonViewUtils getInstance(Context context) {
        return new MasonViewUtils(context);
    }

    public int getId(String name) {
        // getIdentifier returns 0 when the package has no id of that name.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public View findView(View root, String name) {
        int id = getId(name);
        // 0 means no such id, so null is returned without searching.
        return id == 0 ? null : root.findViewById(id);
    }

    public void inject(final Object target, View root) {
        // A class name starting with "android" ends the walk, so fields of the app's own
        // superclasses are bound but framework classes are not scanned.
        for (Class<?> clazz = target.getClass(); clazz != null && !clazz.getName().startsWith("android"); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                BindViewById bind = field.getAnnotation(BindViewById.class);
                if (bind == null) {
                    continue;
                }
                // Example: a field tvName with an empty id() looks up the id named "tvName".
                View view = findView(root, bind.id().isEmpty() ? field.getName() : bind.id());
                if (view == null) {
                    Log.w(TAG, "no view for " + field.getName());
                    continue;
                }
                try {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : clazz.getDeclaredMethods()) {
                OnClickEvent click = method.getAnnotation(OnClickEvent.class);
                if (click == null) {
                    continue;
                }
                // Done once per method rather than on each click.
                method.setAccessible(true);
                for (String name : click.ids()) {
                    View view = findView(root, name);
                    if (view == null) {
                        continue;
                    }
                    // setOnClickListener replaces an earlier listener, so when two methods name
                    // the same id, the one handled last wins.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The method must take exactly one View; otherwise invoke throws
                                // IllegalArgumentException out of the click.
                                method.invoke(target, v);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                // A runtime exception from the method is rethrown as itself; a
                                // checked one is wrapped in IllegalStateException.
                                if (e.getCause() instanceof RuntimeException) {
                                    throw (RuntimeException) e.getCause();
                                }
                                throw new IllegalStateException(e.getCause());
                            }
                        }
                    });
                }
            }
        }
    }
}
