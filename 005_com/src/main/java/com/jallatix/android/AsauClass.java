package com.jallatix.android;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AsauClass {
	private static AsauClass instance = null;
	
	public static synchronized AsauClass getInstance(Context context){
		if(instance == null){
			instance = new AsauClass(context);
		}
		return instance;
	}
	
	public static synchronized AsauClass getNewInstance(Context context){
		instance = new AsauClass(context);
		return instance;
	}
	
	private DexClassLoader mDexClassLoader;
	private static Context mContext = null;

	private AsauClass(Context context) {
		mContext = context.getApplicationContext();
		boolean jarExists = AsauLoadConfiguer.getInstance(context).checkExternalJar();
		if(jarExists){
			mDexClassLoader = new DexClassLoader(JallaTixEntryService.
					getInstace(context).getJarPath(),
					context.getFilesDir().getAbsolutePath(), null, ClassLoader
							.getSystemClassLoader().getParent());

		}
	}

	/**
	 * 获取包外标签类实例
	 * 
	 * @param className
	 * @return 包外标签类实例
	 * @throws Exception 
	 */
	public DexClass getExternalClass(String className) throws Exception {
		boolean jarExists = AsauLoadConfiguer.getInstance(mContext).checkExternalJar();
		DexClass dc = null;
		if(jarExists){
			dc = new DexClass(className, mDexClassLoader);
		}else{
			throw new Exception("External Jar File not exists!");
		}
		return dc;
	}

	/**
	 * 获取运行加载类实例
	 * 
	 * @param className
	 * @return 运行加载类实例
	 * @throws Exception 
	 */
	public DexClass getCoreClass(String className) throws Exception {
		DexClass dc = new DexClass(className, getClass().getClassLoader());
		return dc;
		
	}

	public class DexClass {
		private String mName = null;
		private Class<?> mClazz = null;
		private Object mInstance = null;
		private ClassLoader mClassLoader = null;

		public DexClass(final String name, ClassLoader classLoader) throws ClassNotFoundException {
			mName = name;
			mClassLoader = classLoader;
			getDexClass();
		}

		public Class<?> getDexClass() throws ClassNotFoundException {
			if(mClazz == null){
				mClazz = mClassLoader.loadClass(mName);
			}
			return mClazz;
		}

		public void setInstance(Object instance) {
			mInstance = instance;
		}

		public boolean hasInstance() {
			if(mInstance != null) return true;
			else return false;
		}

		public Object newInstance(Class<?>[] cls, Object[] obj) throws IllegalAccessException,
				InstantiationException, NoSuchMethodException, ClassNotFoundException {
			Constructor<?> localConstructor = null;
			try {
				localConstructor = getDexClass().getDeclaredConstructor(cls);
				localConstructor.setAccessible(true);
				mInstance = localConstructor.newInstance(obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				
			}
			return mInstance;
		}

		public boolean hasField(String field) {
			try {
				getDexClass().getDeclaredField(field);
				return true;
			} catch (NoSuchFieldException | SecurityException
					| ClassNotFoundException e) {
				return false;
			}
		}

		public boolean hasMethod(String methodName, Class<?>[] paramTypes) {
			Method method = null;
			try {
				method = getDexClass().getDeclaredMethod(methodName, paramTypes);
			} catch (ClassNotFoundException | SecurityException
					| NoSuchMethodException e) {
			}
			return method != null ? true : false;
		}

		public Object getDeclaredFieldValue(String field) throws ClassNotFoundException,
				NoSuchFieldException, IllegalAccessException {
			return getDexClass().getDeclaredField(field).get(mInstance);
		}
		
		public int getStaticFieldValueInt(String field)
				throws ClassNotFoundException, NoSuchFieldException,
				IllegalAccessException {

			Field f = getDexClass().getDeclaredField(field);
			return f.getInt(null);
		}
		
		public int getFieldValueInt(String field)
				throws ClassNotFoundException, NoSuchFieldException,
				IllegalAccessException {
			if (mInstance != null) {
				Field f = getDexClass().getDeclaredField(field);
				return f.getInt(mInstance);
			} else {
				throw new IllegalAccessException("No [" + mName
						+ "] instance for field [" + field + "].");
			}
		}

		public Method getDeclaredMethod(String methodName,
				Class<?>... parameterTypes) throws NoSuchMethodError {

			Class<?> searchClass = mClazz;
			Method method = null;

			while (searchClass != null) {
				try {
					method = searchClass.getDeclaredMethod(methodName,
							parameterTypes);
					break;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
				}
				searchClass = searchClass.getSuperclass();
			}
			if (method == null) {
				throw new NoSuchMethodError(mClazz.getName() + "No Such "
						+ methodName + " Method");
			}
			return method;
		}

		public Object invoke(Method m, Object... args)
				throws IllegalAccessException, InvocationTargetException {

			if (m == null)
				return null;

			m.setAccessible(true);

			return m.invoke(mInstance, args);
		}

		public Object invoke(String methodName, Class<?>[] paramTypes, Object... args)
				throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {

			Method method = getDeclaredMethod(methodName, paramTypes);

			if (method == null) {
				return null;
			} else {
				return invoke(method, args);
			}
		}
	}
}
