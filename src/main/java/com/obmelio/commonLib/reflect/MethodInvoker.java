/*
 * Calls one named public method by reflection on each of a list of targets, with a fixed list of
 * parameter types and arguments. Callers build it with the name and types, add arguments and
 * targets, and then call invoke. Invoke returns a map from each target to its return value and
 * wraps any reflection failure in CommonRuntimeException.
 */
package com.obmelio.commonLib.reflect;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * リフレクションでメソッドを呼び出す為のクラス。
 * 
 * @param <T>
 * 			リフレクションで実行させるオブジェクトの型を指定します。
 * 			これで指定したオブジェクトへのキャストには安全です。
 */
public final class MethodInvoker<T> {
	
	
	/**
	 * 実行先オブジェクトリスト。
	 */
	private final LinkedList<T> mTargets;
	
	
	/**
	 * メソッドの引数の型。
	 */
	private final LinkedList<Class<?>> mParamTypes;
	
	
	/**
	 * メソッドに渡すオブジェクトのリスト。
	 */
	private final LinkedList<Object> mParamObjects;
	
	
	/**
	 * リフレクションで実行するメソッドの名前。
	 */
	private final String mMethodName;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param methodName
	 * 			リフレクションで実行するメソッドの名前。
	 * 			必須です。
	 * @param paramTypes
	 * 			メソッドの引数の型。オーバーロードに必須です。
	 * 			引数のないメソッドを呼ぶ場合は、指定しないでください。
	 * 			引数が1つの場合は、以下のように記述してください。
	 * 			new MethodInvoker("メソッド名", Object.class)
	 */
	public MethodInvoker(final String methodName, final Class<?> ... paramTypes) {
		mTargets = new LinkedList<T>();
		mParamTypes = new LinkedList<Class<?>>();
		mParamObjects = new LinkedList<Object>();
		if (StringUtility.isNullOrWhiteSpace(methodName)) {
			throw new CommonRuntimeException("Method Name is null or empty.");
		}
		// The name is trimmed, so surrounding spaces do not affect lookup. Null parameter types
		// are skipped, which shortens the signature used to look up the method.
		mMethodName = methodName.trim();
		if (paramTypes != null) {
			for (int i = 0; i < paramTypes.length; i++) {
				if (paramTypes[i] != null) {
					mParamTypes.add(paramTypes[i]);
				}
			}
		}
		return;
	}
	
	
	/**
	 * メソッドで使うパラメータを追加します。
	 * 
	 * @param params
	 * 			メソッドで使うパラメータ。
	 * 			nullはリストに追加しない。
	 */
	public final void addParams(final Object ... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// Null arguments are skipped, so a null cannot be passed. The argument count then
				// falls short of the types, and invoke fails with a wrapped
				// IllegalArgumentException.
				if (params[i] != null) {
					mParamObjects.add(params[i]);
				}
			}
		}
		return;
	}
	
	
	/**
	 * メソッドを呼び出す先のオブジェクトを設定します。
	 * 
	 * @param targets
	 * 			メソッドを呼び出す先のオブジェクト。
	 * 			nullはリストに追加しない。
	 */
	public final void addTargets(final T ... targets) {
		if (targets != null) {
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != null) {
					mTargets.add(targets[i]);
				}
			}
		}
		return;
	}
	
	
	/**
	 * メソッドをリフレクションで呼び出します。
	 * 
	 * @return
	 * 			実行したメソッドの戻り値。
	 * 			キーには呼び出し先のオブジェクトが指定されます。
	 * 			戻り値がない場合も、キーに呼び出し先のオブジェクトが入り、値がnullになります。
	 */
	public final HashMap<T, Object> invoke() {
		HashMap<T, Object> result = new HashMap<T, Object>();
		// The arguments are built once and shared by every target.
		Object[] paramObjects = mParamObjects.toArray();
		for (T target : mTargets) {
			if (target != null) {
				Method method = null;
				try {
					Class<?>[] paramTypes = new Class<?>[mParamTypes.size()];
					paramTypes = mParamTypes.toArray(paramTypes);
					// The lookup is redone for each target because targets may have different
					// runtime classes. getMethod finds only public methods, including inherited
					// ones.
					method = target.getClass().getMethod(mMethodName, paramTypes);
				}
				catch (SecurityException e) {
					throw new CommonRuntimeException(e);
				}
				catch (NoSuchMethodException e) {
					throw new CommonRuntimeException(e);
				}
				
				try {
					// The first failure aborts the whole call and discards results already
					// collected. Equal targets share one map key, so the later result wins, and a
					// void method stores null.
					Object ret = method.invoke(target, paramObjects);
					result.put(target, ret);
				}
				catch (IllegalArgumentException e) {
					throw new CommonRuntimeException(e);
				}
				catch (IllegalAccessException e) {
					throw new CommonRuntimeException(e);
				}
				catch (InvocationTargetException e) {
					throw new CommonRuntimeException(e);
				}
			}
		}
		return result;
	}
	
	
}
