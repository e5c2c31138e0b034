/*
 * Wraps a single TopicStatBean under topicStatistics, on top of the common BaseResponse fields.
 */
package com.mitera.waterdrop.module.discover.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class TopicStatBeanTest extends BaseResponse{
	private TopicStatBean topicStatistics;

	
	public TopicStatBean getTopicStatistics() {
		return topicStatistics;
	}

	public void setTopicStatistics(TopicStatBean topicStatistics) {
		this.topicStatistics = topicStatistics;
	}
	
	
}
