/*
 * Immutable pair of a selector code and a drawable resource id, both set in the constructor and
 * only read afterwards.
 */
package com.obmelio.obmelioRemote.model;

/**
 * The code of a selector and the id of its drawable.
 */
public final class IconContext {
	
	private final int mCode;
	private final int mIconID;
	
	public IconContext(int code, int iconId) {
		mCode = code;
		mIconID = iconId;
	}
	
	//------ accesors
	public final int getCode() { return mCode; }
	public final int getIconID() { return mIconID; }
	
}
