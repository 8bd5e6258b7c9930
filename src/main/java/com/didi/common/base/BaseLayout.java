/*
 * Base for custom views built on RelativeLayout. Every constructor goes through init, which asks
 * the subclass for a layout id, inflates that layout into this view, fills the subclass's
 * ViewInject fields and click handlers, and then calls onInit. All of this runs inside the
 * constructor, before the subclass's own constructor body. BaseActivity reuses the static inject,
 * passing itself and a view root. The other members are helpers for visibility and enabled state,
 * plus clear and reset hooks that stay empty until a subclass overrides them.
 */
package com.didi.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.common.util.LogUtil;
import com.didi.common.util.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 自定义控件的基类：构造时把 onInitLayoutResId() 的布局加载进来，按 {@link ViewInject}
 * 注入子控件和点击方法，然后调用 onInit()
 */
public abstract class BaseLayout extends RelativeLayout {

    public BaseLayout(Context context) {
        super(context);
        init(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // This runs inside the superclass constructor, so the subclass override executes before
        // the subclass's field initializers and constructor body, and must not depend on them.
        int layoutResId = onInitLayoutResId();
        // 返回 0 表示子控件由外部布局直接给出，不再加载
        if (layoutResId != 0) {
            LayoutInflater.from(context).inflate(layoutResId, this, true);
            // Injects into this view's own annotated fields, searching only its own subtree. It
            // runs only when a layout was inflated.
            inject(this, this);
        }
        // onInit runs whether or not a layout was inflated. When the id was 0, the annotated
        // fields are still unset at this point.
        onInit();
    }

    /**
     * 子类给出自己的布局
     */
    protected abstract int onInitLayoutResId();

    /**
     * 布局加载、控件注入之后调用
     */
    protected void onInit() {
    }

    /**
     * 把 owner 中带 ViewInject 注解的字段设成 root 下对应 id 的控件，并把点击绑到 click 指定的方法
     */
    static void inject(final Object owner, View root) {
        Class<?> clazz = owner.getClass();
        // Climbs from the runtime class through its superclasses and stops at Object or at the
        // first class whose name starts with "android.". Annotated fields in app-level base
        // classes get filled, framework classes are not scanned. For an activity subclass the walk
        // covers the subclass and BaseActivity, then stops at FragmentActivity.
        while (clazz != null && clazz != Object.class && !clazz.getName().startsWith("android.")) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // The lookup is by id under root only. When no view matches, the field keeps its
                // old value and no click is bound.
                View view = root.findViewById(inject.id());
                if (view == null) {
                    LogUtil.d("BaseLayout", "inject view not found: " + field.getName());
                    continue;
                }
                try {
                    // Needed so that private annotated fields can be assigned.
                    field.setAccessible(true);
                    field.set(owner, view);
                } catch (Exception e) {
                    LogUtil.e("inject " + field.getName() + " failed: " + e);
                    // A failed assignment also skips the click binding for that field, and the
                    // loop moves on to the remaining fields.
                    continue;
                }
                String click = inject.click();
                // An empty click attribute means no listener is attached.
                if (click != null && click.length() > 0) {
                    bindClick(owner, view, click);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void bindClick(final Object owner, View view, final String methodName) {
        // The method is resolved from the owner's runtime class, not from the class that declares
        // the field. It must take exactly one View parameter. If none is found, the view is left
        // without a listener.
        final Method method = findMethod(owner.getClass(), methodName);
        if (method == null) {
            LogUtil.e("click method not found: " + methodName);
            return;
        }
        // setOnClickListener replaces any listener already on the view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(owner, v);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Unwraps the handler's own exception: a RuntimeException is rethrown as
                    // itself. Checked exceptions and Errors come out wrapped in a new
                    // RuntimeException.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static Method findMethod(Class<?> clazz, String name) {
        // Unlike inject, this walk does not stop at android.* classes. The search starts at the
        // subclass, so a matching method there hides one with the same name in a superclass.
        while (clazz != null && clazz != Object.class) {
            try {
                Method method = clazz.getDeclaredMethod(name, View.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * GONE removes the view from layout. INVISIBLE, used by invisible below, hides it but keeps
     * its space.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void invisible() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * 清空显示内容，子类按需实现
     */
    public void clear() {
    }

    /**
     * 恢复初始状态，子类按需实现
     */
    public void reset() {
    }

    protected void show(View view) {
        ViewUtil.show(view);
    }

    protected void hide(View view) {
        ViewUtil.hide(view);
    }

    protected void invisible(View view) {
        ViewUtil.invisible(view);
    }

    protected void enable(View view, boolean enable) {
        // A null view is ignored, so callers may pass fields that injection left unset.
        if (view != null) {
            view.setEnabled(enable);
        }
    }
}
