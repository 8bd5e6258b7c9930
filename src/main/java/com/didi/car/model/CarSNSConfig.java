package com.didi.car.model;

import com.didi.common.model.SNSConfig;

/**
 * 专车行程中的分享/活动配置，字段与出租车的 SNSConfig 相同
 */
public class CarSNSConfig extends SNSConfig {
}
