/*
 * Wraps a single TopicStatBean in a BaseResponse, so a response carrying topic statistics maps to
 * one object.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

/**
 * 话题统计信息实体
 */
public class TopicStatBeanTest extends BaseResponse {

	private TopicStatBean topicStatistics;

	public TopicStatBean getTopicStatistics() {
		return topicStatistics;
	}

	public void setTopicStatistics(TopicStatBean topicStatistics) {
		this.topicStatistics = topicStatistics;
	}

}
