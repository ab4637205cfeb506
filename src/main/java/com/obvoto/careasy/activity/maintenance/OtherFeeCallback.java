package com.obvoto.careasy.activity.maintenance;

/**
 * 其他费用列表的回调; 其他费用没有返利, 故无方法
 */
public interface OtherFeeCallback {
}
