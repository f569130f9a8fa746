/*
 * Creates API objects through reflection, calling the public constructor that takes a single
 * Context.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;

import com.torvetra.android.common.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class APIFactory {
	public static <T extends BaseApi> T create(Class<T> apiClass, Context context) {
		T t = null;
		try {
			Constructor<T> constructor = apiClass.getConstructor(Context.class);
			t = constructor.newInstance(context);
		} catch (InstantiationException e) {
			Logger.e("APIFactory", e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Logger.e("APIFactory", e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			Logger.e("APIFactory", e.getLocalizedMessage());
		} catch (IllegalArgumentException e) {
			Logger.e("APIFactory", e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Logger.e("APIFactory", e.getLocalizedMessage());
		}

		// Returns null when the class has no public Context constructor, is abstract, or its
		// constructor throws; the failure is only logged, so callers must check for null.
		return t;
	}
}
