/*
 * Base for one SQL operation: a subclass supplies the SQL and an execMain that runs it, while
 * bound parameters are gathered by reflection from annotated private fields of the subclass and of
 * nested container objects. execute runs execMain against the shared DataAccess for the setting's
 * path and keeps the result for getResult.
 */
package com.obmelio.commonLib.android.sqlite;

import android.content.Context;

import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

public abstract class DataAccessBase<TResult> {

	private static final double CONTAINER_OFFSET = 0.01;

	protected final Context mContext;

	protected final String mClassName = getClass().getSimpleName();

	private final DataAccess mDam;

	private TResult mResult = null;

	public DataAccessBase(IDataAccess dam) {
		if (dam == null) {
			throw new CommonRuntimeException("DataAccess Object is null.");
		}

		mContext = dam.getSetting().getContext();
		// The shared instance for the setting's path is used, not the passed object itself.
		mDam = DataAccess.getInstanceInternal(dam.getSetting());
	}

	protected abstract TResult execMain(DataAccess dam);

	/**
	 * Exceptions other than CommonRuntimeException are wrapped; mResult is not updated if execMain
	 * throws.
	 */
	public final void execute() {
		try {
			mResult = execMain(mDam);
		} catch (CommonRuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CommonRuntimeException(ex);
		}
	}

	private final void findParams(TreeMap<Double, Object> map, Object target, double weight, double currDigit) {
		if (map == null) {
			throw new CommonRuntimeException("TreeMap is null.");
		} else if (target == null) {
			throw new CommonRuntimeException("Target is null.");
		}

		Field[] fields = target.getClass().getDeclaredFields();
		for (Field field : fields) {
			int mod = field.getModifiers();
			if (Modifier.isPrivate(mod) && !Modifier.isStatic(mod)) {
				try {
					SqlParamContainer container = field.getAnnotation(SqlParamContainer.class);
					if (container != null) {
						field.setAccessible(true);
						Object newChild = field.get(target);
						if (newChild != null) {
							double newWeight = weight + container.value() * currDigit;
							double newDigit = currDigit * CONTAINER_OFFSET;
							findParams(map, newChild, newWeight, newDigit);
						}
					} else {
						SqlParameter parameter = field.getAnnotation(SqlParameter.class);
						if (parameter != null) {
							field.setAccessible(true);
							// Null values are bound as empty strings.
							Object value = Utility.nvl(field.get(target), "");
							map.put(parameter.value() * currDigit + weight, value);
						}
					}
				} catch (IllegalArgumentException e) {
					Logger.e(mClassName, e);
					throw new CommonRuntimeException(e);
				} catch (IllegalAccessException e) {
					Logger.e(mClassName, e);
					throw new CommonRuntimeException(e);
				}
			}
		}
	}

	protected final Object[] getParams() {
		TreeMap<Double, Object> map = new TreeMap<>();
		findParams(map, this, 0, 1);
		return map.values().toArray();
	}

	public final TResult getResult() {
		return mResult;
	}

	protected abstract String getSql();

}
