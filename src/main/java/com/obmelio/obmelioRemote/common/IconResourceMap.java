/*
 * Translates a numeric selector code into the drawable resource that shows it, using a fixed
 * switch; codes without an entry get 0.
 */
package com.obmelio.obmelioRemote.common;

import com.obmelio.obmelioRemote.R;

/**
 * Maps a selector code to the drawable resource of that selector.
 */
public final class IconResourceMap {
	
	/**
	 * Only the static lookup is used, so no instance is ever created.
	 */
	private IconResourceMap() {}
	
	/**
	 * Returns 0, no resource, for a code that names no selector.
	 */
	public static final int findId(int code) {
		// Matching is on the exact int value, so 0x10 (16) and 0x100 (256) are different codes;
		// the cases are not in numeric order, and each code maps to one drawable.
		switch (code) {
		case 0x10: return R.drawable.selector_bd;
		case 0x105: return R.drawable.selector_dvd;
		case 0x104: return R.drawable.selector_cd;
		case 0x047: return R.drawable.selector_cd2;
		case 0x109: return R.drawable.selector_phono1;
		case 0x022: return R.drawable.selector_phono3;
		case 0x20: return R.drawable.selector_tape;
		case 0x10D: return R.drawable.selector_md;
		case 0x10B: return R.drawable.selector_dap;
		case 0x10C: return R.drawable.selector_dock;
		case 0x2: return R.drawable.selector_game1;
		case 0x4: return R.drawable.selector_game2;
		case 0x107: return R.drawable.selector_game3;
		case 0x5: return R.drawable.selector_pc1;
		case 0x108: return R.drawable.selector_pc2;
		case 0x027: return R.drawable.selector_server;
		case 0x0: return R.drawable.selector_dvr;
		case 0x1: return R.drawable.selector_cbl;
		case 0x23: return R.drawable.selector_tv;
		case 0x029: return R.drawable.selector_usb;
		case 0x02E: return R.drawable.selector_bluetooth;
		case 0x26: return R.drawable.selector_tuner;
		case 0x10A: return R.drawable.selector_sat;
		case 0x101: return R.drawable.selector_aux3;
		case 0x100: return R.drawable.selector_aux2;
		case 0x102: return R.drawable.selector_aux4;
		case 0x103: return R.drawable.selector_aux5;
		case 0x3: return R.drawable.selector_aux1;
		case 0x40: return R.drawable.selector_port;
		case 0x02B: return R.drawable.selector_net;
		case 0x028: return R.drawable.selector_iradio;
		case 0x10E: return R.drawable.selector_other;
		case 0x80: return R.drawable.selector_source;
		// 0 is also a valid code and maps to selector_dvr, so callers must test the returned id
		// against 0, not the code.
		default: return 0;
		}
	}
}
