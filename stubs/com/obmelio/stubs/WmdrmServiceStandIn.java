/*
 * Data and flags are never read, so every command gets the same refusal.
 */
package com.obmelio.stubs;

import android.os.Binder;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's "wmdrm" DRM licence service, which does not exist off a device. It is
 * not that service: it takes every command and always refuses it with a non-zero status, so no
 * licence is ever registered and no challenge is ever handed out. It keeps the command codes it
 * was sent.
 */
public final class WmdrmServiceStandIn extends Binder {
	public static final int STATUS_REFUSED = -1;

	private final List<Integer> mCommands = new CopyOnWriteArrayList<Integer>();

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		mCommands.add(code);
		reply.writeInt(STATUS_REFUSED);
		return true;
	}

	public List<Integer> getCommands() {
		return mCommands;
	}
}
