/*
 * Wraps each call to a method marked with the CTANetPermission annotation: when the app already
 * has net permission the call runs at once, otherwise a NetPermissionDialog is shown and the call
 * runs only on its positive button. One instance is created in the static initializer and handed
 * out by aspectOf; a failure there is kept in initFailureCause and reported when aspectOf is
 * called. The annotation's check type decides whether the dialog is tied to an Activity taken from
 * the call's arguments or to the application context.
 */
package com.sohu.inputmethod.aspect;

import android.app.Activity;
import android.content.DialogInterface;

import com.sohu.inputmethod.sogou.meitu.SogouRealApplication;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

import unnamed.NetPermissionDialog;
import unnamed.NetPermissionDialogListener;
import unnamed.ServiceHelper;

/**
 * 关键词: CTANetPermission
 * 权限检查切面,是为了做使用网络的权限检测而定义的切面.
 * 
 * see {@link com.sohu.inputmethod.aspect.CTANetPermission} <br>
 */
public class CTANetPermissionAspect {
	/**
	 * 关键词: CTANetPermission
	 * 检查CTANetPermission注解方法时是在哪个界面的标记
	 * 为CHECK_TYPE_KEYBOARD表示在键盘上的检查,
	 * 为CHECK_TYPE_ACTIVITY表示在显示一个Activity时进行的检查.
	 */
	public static final int CHECK_TYPE_KEYBOARD = 1;
	/**
	 * Any checkType other than CHECK_TYPE_ACTIVITY takes the keyboard path in aroundJoinPoint, not
	 * just CHECK_TYPE_KEYBOARD.
	 */
	public static final int CHECK_TYPE_ACTIVITY = 2;

    /**
     * 切面的单例对象
     */
    public static CTANetPermissionAspect perSingletonInstance = null;

    /**
     * 构造个获取对象的函数
     */
    public static CTANetPermissionAspect aspectOf() {
        // Null only when postClinit threw during class initialization; the thrown exception then
        // carries the saved cause.
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.sohu.inputmethod.aspect.CTANetPermissionAspect", initFailureCause);
        }
        return perSingletonInstance;
    }

    /**
     * 判定是不是存在该切面对象
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    static {
        try {
            // Wrapped in a try so a failure does not stop the class from loading; the instance
            // stays null and aspectOf reports the cause later.
            postClinit();
        } catch (Throwable initFailureCause) {
            CTANetPermissionAspect.initFailureCause = initFailureCause;
        }
    }
    
    private static void postClinit() {
        perSingletonInstance = new CTANetPermissionAspect();
    }

    // failure cause of static init (if any) must be reported lazily
    private static Throwable initFailureCause;

    /**
     * 切面方法体的具体实现
     */
    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint, CTANetPermission checkAnnotation) throws Throwable {
    	Activity activity = null;
    	// Only the first Activity among the arguments is used; with none, activity stays null.
    	final Object[] os = joinPoint.getArgs();
    	for (int i = 0;i< os.length;i++) {
    		if (os[i] instanceof Activity) {
    			activity = (Activity)os[i];
    			break;
    		}
    	}
    	int checkType = checkAnnotation.checkType();
    	final boolean needFinish = checkAnnotation.needFinish();
    	// Checked before the permission test, so a missing Activity throws even when permission is
    	// already held.
    	if (checkType == CHECK_TYPE_ACTIVITY && activity == null) {
    		throw new IllegalArgumentException("when use CHECK_TYPE_ACTIVITY, you should set activity context param for this function");
    	}
    	//沒有错误则直接放行
    	if(ServiceHelper.getInstance(SogouRealApplication.mAppContext).hasNetPermission()) {
    		// The result of the original method is not passed back to the caller of this wrapper.
    		joinPoint.proceed();
    	} else {//有错误的话显示权限警告页面
    		final NetPermissionDialog checker = new NetPermissionDialog();
    		// The Activity path passes the found Activity with false, the keyboard path the
    		// application context with true.
    		if (checkType == CHECK_TYPE_ACTIVITY) {
    			checker.init(activity, false);
    		} else {
    			checker.init(SogouRealApplication.mAppContext, true);
    		}
    		// An effectively final copy for use inside the anonymous listener.
    		final Activity activity2 = activity;
    		checker.setListener(new NetPermissionDialogListener() {
				@Override
				public void onPositiveButtonClick(boolean checkbox) {//点击确定按钮放行操作
					try {
						joinPoint.proceed();
					} catch (RuntimeException | Error e) {
						throw e; // as when the permission is given already
					} catch (Throwable e) {
						// Checked exceptions are wrapped because the listener method cannot
						// declare them; unchecked ones pass through unchanged.
						throw new RuntimeException(e);
					}
				}

				@Override
				public void onNegativeButtonClick(boolean checkbox) {
					// Declining never runs the original call, and finishes the Activity only when
					// checking from an Activity and the annotation sets needFinish.
					if (checkType == CHECK_TYPE_ACTIVITY) {
						if (needFinish) {
							activity2.finish();
						}
					}
				}

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

				@Override
				public void onCheckBoxChanged(boolean bcheck) {
				}
			});
    		checker.show();
    	}
    }
    
}
