/*
 * Immutable holder for one list entry's icon type, title, icon resource id, artist and album, set
 * once by the constructor and read through the getters.
 */
package com.obmelio.obmelioRemote.model;

import com.obmelio.obmelioRemote.R;

public final class NetItemInfo {
	
	private String mIconType = "";		// type of icon
	private String mTitle = "";
	/**
	 * The only constructor overwrites every initializer, so these defaults never survive, and null
	 * arguments are stored as given.
	 */
	private int mIconID = R.drawable.ic_obmelio_remote;
	private String mArtist = "";
	private String mAlbum = "";
	
	public NetItemInfo(String IconType, String Title, int IconId,
			String Artist, String Album) {
		mIconType = IconType;
		mTitle = Title;
		mIconID = IconId;
		mArtist = Artist;
		mAlbum = Album;
	}
	
	//------ accesors
	public final String getIconType() { return mIconType; }
	public final String getTitle() { return mTitle; }
	public final int getIconID() { return mIconID; }
	public final String getArtist() { return mArtist; }
	public final String getAlbum() { return mAlbum; }
	
}
