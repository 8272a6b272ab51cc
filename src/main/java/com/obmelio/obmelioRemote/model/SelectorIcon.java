/*
 * Gives each selector an icon: each constant carries a hex code, its constructor asks
 * IconResourceMap.findId for the matching resource id, and it wraps both in one IconContext built
 * at class initialisation.
 */
package com.obmelio.obmelioRemote.model;

import com.obmelio.obmelioRemote.common.IconResourceMap;

public enum SelectorIcon {
  
	BD(0x10)
    ,DVD(0x105)
    ,CD(0x104)
    ,CD2(0x047)
    ,PHONO1(0x109)
    ,PHONO3(0x022)
    ,TAPE(0x20)
    ,MD(0x10D)
    ,DAP(0x10B)
    ,DOCK(0x10C)
    ,GAME1(0x2)
    ,GAME2(0x4)
    ,GAME3(0x107)
    ,PC1(0x5)
    ,PC2(0x108)
    ,SERVER(0x027)
    ,DVR(0x0)
    ,CBL(0x1)
    ,TV(0x23)
    ,USB(0x029)
    ,BLUETOOTH(0x02E)
    ,TUNER(0x26)
    ,SAT(0x10A)
    ,AUX3(0x101)
    ,AUX2(0x100)
    ,AUX4(0x102)
    ,AUX5(0x103)
    ,AUX1(0x3)
    ,PORT(0x40)
    ,NET(0x02B)
    ,IRADIO(0x028)
    ,OTHER(0x10E)
    ,SOURCE(0x80)
    ;
	
	private SelectorIcon(int code)
	{
		int id = IconResourceMap.findId( code );
		mIconContext = new IconContext(code, id);
	}
	
	/**
	 * Returns the same IconContext instance on every call.
	 */
	public final IconContext getIconContext() { return mIconContext; }
	private final IconContext mIconContext;
}
