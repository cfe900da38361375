/*
 * Gives value objects reflective toString, equals and clone built from their public getters, so
 * subclasses get these just by declaring get/set pairs. All three walk getMethods() and skip
 * getClass and getters that take parameters. They also skip getters declared on interfaces or on
 * classes without public constructors. The remaining getters are treated as properties. An error
 * on a single property is logged and that property is skipped instead of the exception being
 * thrown.
 */
package com.jallatix.android.ads.msg;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public abstract class AbsValueObject {

	public String toString() {
		Method[] methods = this.getClass().getMethods();
		// Starts from Object's class-and-hash text; entries follow getMethods order, which is not
		// fixed.
		StringBuffer retValue = new StringBuffer(super.toString());
		retValue.append(" = {\r\n");
		for (int i = 0; i < methods.length; i++) {
			try {
				// 1.必须是get方法
				// 2.声明类必须有公共构造方法
				// 3.声明类不能是接口
				// 4.不能是getClass方法
				// 5.方法参数不能大于0
				String methodName = methods[i].getName();
				if (!methodName.startsWith("get")) {
					continue;
				}
				Class<?> superClass = methods[i].getDeclaringClass();
				if (superClass.getConstructors().length == 0
						|| superClass.isInterface()
						|| methodName.equals("getClass")
						|| methods[i].getParameterTypes().length > 0) {
					continue;
				}
				// The property name is the getter name minus get with its first letter lowered,
				// e.g. getAdID becomes adID; a method named just get fails here and is logged and
				// skipped.
				String proName = methodName.trim().substring(3);
				proName = proName.substring(0, 1).toLowerCase()
						+ proName.substring(1);
				Object result = methods[i].invoke(this);
				if (result instanceof Calendar) {
					String datestr = ((Calendar) result).toString();
					retValue.append("\t").append(proName).append(" = ")
							.append(datestr).append("\r\n");
				} else {
					retValue.append("\t").append(proName).append(" = ")
							.append(result).append("\r\n");
				}
			} catch (Exception e) {
				Log.e("VO toString Error", e.getMessage());
			}
		}
		retValue.append("}\r\n");
		return retValue.toString();
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		}
		// Requires the exact same runtime class, so an instance never equals a subclass or parent
		// instance.
		if (!obj.getClass().equals(this.getClass())) {
			return false;
		}
		Method[] methods = this.getClass().getMethods();
		Field[] fields = this.getClass().getFields();
		boolean result = true;

		// The result check in the loop condition stops at the first differing property.
		for (int i = 0; result && i < methods.length; i++) {
			try {
				String methodName = methods[i].getName();
				if (!methodName.startsWith("get")) {
					continue;
				}
				Class<?> superClass = methods[i].getDeclaringClass();
				if (superClass.getConstructors().length == 0
						|| superClass.isInterface()
						|| methodName.equals("getClass")
						|| methods[i].getParameterTypes().length > 0) {
					continue;
				}
				String proName = methodName.trim().substring(3);
				Object resultThis = methods[i].invoke(this);
				Object resultObj = methods[i].invoke(obj);
				// Both null leaves result true; if only one side is null, the non-null side is
				// compared against null.
				if (resultThis != null) {
					result = resultThis.equals(resultObj);
				} else if (resultObj != null) {
					result = resultObj.equals(resultThis);
				}
			} catch (Exception e) {
				Log.e("equals:", e.toString());
			}
		}
		// Public fields are compared after the getters, under the same null rules.
		for (int i = 0; result && i < fields.length; i++) {
			try {
				Object resultThis = fields[i].get(this);
				Object resultObj = fields[i].get(obj);
				if (resultThis != null) {
					result = resultThis.equals(resultObj);
				} else if (resultObj != null) {
					result = resultObj.equals(resultThis);
				}
			} catch (Exception e) {
				Log.e("equals:", e.toString());
			}
		}

		return result;
	}

	public Object clone() {
		Object obj = null;
		Class<?> objClass = this.getClass();
		String className = objClass.getName();
		try {
			// Needs a public no-argument constructor; if creation fails, the catch leaves obj null
			// and null is returned.
			obj = Class.forName(className).newInstance();
			Method[] methods = objClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String getMethodName = methods[i].getName();
				if (!getMethodName.startsWith("get")) {
					continue;
				}
				Class<?> superClass = methods[i].getDeclaringClass();
				if (superClass.getConstructors().length == 0
						|| superClass.isInterface()
						|| methods[i].getParameterTypes().length > 0) {
					continue;
				}

				if (getMethodName.equals("getClass")) {
					continue;
				}
				// 对每个同名的set方法赋值
				for (int j = 0; j < methods.length; j++) {
					String setMethodName = methods[j].getName();
					if (setMethodName.startsWith("set")) {
						StringBuffer sb = new StringBuffer();
						sb.append("g");
						sb.append(setMethodName.substring(1));
						// Pairs each getter with the setter whose name matches after swapping the
						// leading s for g, e.g. setAdID with getAdID. Values are passed as
						// returned, so referenced objects are shared, and getters that turn null
						// into an empty string hand that empty string to the copy.
						if (sb.toString().equals(getMethodName)) {
							Object value = methods[i].invoke(this);
							methods[j].invoke(obj, new Object[] { value });
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure mid-loop stops copying, so the returned object may be only partly filled.
			Log.e("BO\u5bf9\u8c61clone\u5931\u8d25", e.getMessage());
		}
		return obj;
	}
}
