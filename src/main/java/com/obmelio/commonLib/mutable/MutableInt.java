package com.obmelio.commonLib.mutable;

import com.obmelio.commonLib.mutable.base.MutableBase;

/**
 * A mutable Integer holder, used e.g. as an out parameter.
 */
public final class MutableInt extends MutableBase<Integer> {
}
