package com.jallatix.android;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 加载外部jar的核心类类型
 * 目前提供两种类型：
 * 提供外部核心jar的类类型
 * 获取系统核心类类型
 */
class AsauClass {
	private static AsauClass instance;
	private static Context mContext = null;
	private DexClassLoader mDexClassLoader;

	public static synchronized AsauClass getInstance(Context context) {
		if (instance == null) {
			instance = new AsauClass(context);
		}
		return instance;
	}

	public static synchronized AsauClass getNewInstance(Context context) {
		instance = new AsauClass(context);
		return instance;
	}

	private AsauClass(Context context) {
		mContext = context.getApplicationContext();
		if (AsauLoadConfiguer.getInstance(context).checkExternalJar()) {
			mDexClassLoader = new DexClassLoader(UpdateManager.getInstance(
					context).getJarPath(),
					context.getFilesDir().getAbsolutePath(), null,
					ClassLoader.getSystemClassLoader().getParent());
		}
	}

	public DexClass getExternalClass(String name) throws Exception {
		if (AsauLoadConfiguer.getInstance(mContext).checkExternalJar()) {
			return new DexClass(name, mDexClassLoader);
		} else {
			throw new Exception("External Jar File not exists!");
		}
	}

	/**
	 * 反射类
	 */
	public class DexClass {
		private String className = null;
		private Class<?> loadedClass = null;
		private Object instance = null;
		private ClassLoader classLoader = null;

		public DexClass(String name, ClassLoader loader)
				throws ClassNotFoundException {
			className = name;
			classLoader = loader;
			getDexClass();
		}

		public Class<?> getDexClass() throws ClassNotFoundException {
			if (loadedClass == null) {
				loadedClass = classLoader.loadClass(className);
			}
			return loadedClass;
		}

		public void setInstance(Object instance) {
			this.instance = instance;
		}

		public boolean hasInstance() {
			return (instance != null);
		}

		public Object newInstance(Class<?>[] parameterTypes,
				Object[] parameterValues) throws IllegalAccessException,
				InstantiationException, NoSuchMethodException,
				ClassNotFoundException {
			try {
				Constructor ctor = getDexClass()
						.getDeclaredConstructor(parameterTypes);
				ctor.setAccessible(true);
				instance = ctor.newInstance(parameterValues);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (InvocationTargetException ex) {
				Logger.error(getClass(), "InvocationTargetException1111"
						+ getDexClass().getName());
				Throwable th = ex.getTargetException();
				Logger.error(getClass(), "InvocationTargetException2222");
			}
			return instance;
		}

		public boolean hasField(String name) {
			try {
				Field field = getDexClass().getDeclaredField(name);
				return true;
			} catch (NoSuchFieldException | SecurityException
					| ClassNotFoundException ex) {
				return false;
			}
		}

		public boolean hasMethod(String name, Class<?>[] argTypes) {
			Method m = null;
			try {
				m = getDexClass().getDeclaredMethod(name, argTypes);
			} catch (ClassNotFoundException ex) {
				Logger.error(getClass(), ex.getLocalizedMessage());
			} catch (SecurityException ex) {
				Logger.error(getClass(), ex.getLocalizedMessage());
			} catch (NoSuchMethodException ex) {
				Logger.error(getClass(), ex.getLocalizedMessage());
			}
			if (m != null) {
				return true;
			} else {
				return false;
			}
		}

		public Object getDeclaredFieldValue(String filedName)
				throws ClassNotFoundException, NoSuchFieldException,
				IllegalAccessException {

			Field field = getDexClass().getDeclaredField(filedName);
			return field.get(instance);
		}

		public int getStaticFieldValueInt(String fieldname)
				throws ClassNotFoundException, NoSuchFieldException,
				IllegalAccessException {
			Field field = getDexClass().getDeclaredField(fieldname);
			int ret = field.getInt(null);
			return ret;
		}

		public int getFieldValueInt(String fieldname)
				throws ClassNotFoundException, NoSuchFieldException,
				IllegalAccessException {
			if (instance == null) {
				throw new IllegalAccessException("No [" + className
						+ "] instance for field [" + fieldname + "].");
			} else {
				Field field = getDexClass().getDeclaredField(fieldname);
				int ret = field.getInt(instance);
				return ret;
			}
		}

		public Method getDeclaredMethod(String name, Class<?>... parameterTypes)
				throws NoSuchMethodError {
			// Walk up the class hierarchy until the method is found
			for (Class<?> clz = loadedClass; clz != null; clz = clz
					.getSuperclass()) {
				try {
					return clz.getDeclaredMethod(name, parameterTypes);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (NoSuchMethodException ex) {
				}
			}
			throw new NoSuchMethodError(loadedClass.getName() + "No Such "
					+ name + " Method");
		}

		public Object invoke(Method methodObj, Object... parameterValues)
				throws IllegalAccessException, InvocationTargetException {
			if (methodObj == null) {
				Logger.error(getClass(), "Method object is null.");
				return null;
			} else {
				methodObj.setAccessible(true);
				return methodObj.invoke(instance, parameterValues);
			}
		}

		public Object invoke(String name, Class<?>[] parameterTypes,
				Object... parameterValues) throws IllegalAccessException,
				InvocationTargetException, NoSuchMethodException,
				ClassNotFoundException {
			Method methodObj = getDeclaredMethod(name, parameterTypes);
			if (methodObj == null) {
				return null;
			}

			return invoke(methodObj, parameterValues);

		}
	}

	public DexClass getCoreClass(String name) throws Exception {
		return new DexClass(name, this.getClass().getClassLoader());
	}
}
