package com.ralsania.boss;

/** 蓄力可以被打断的 boss。 */
public interface ChargeInterruptible {

    /** 正在蓄力就打断，返回是否打断了。 */
    boolean interruptCharge();
}
