package com.mitera.waterdrop.module.utilsBean.bullet;

import com.mitera.waterdrop.module.topic.bean.CardBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;

import java.util.List;

/**
 * Getter-only holder of a topic list and a list of card lists. Unlike the beans it is not
 * Serializable, and nothing here links the two lists' indexes.
 */
public class CardBarrage {

    private List<TopicBean> topicList;
    private List<List<CardBean>> cardPointArray;

    public List<TopicBean> getTopicList() {
        return topicList;
    }

    public List<List<CardBean>> getCardPointArray() {
        return cardPointArray;
    }
}
