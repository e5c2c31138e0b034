/*
 * Holds a list of CardBean entries behind a getter and setter, in a class marked Serializable.
 */
package com.mitera.waterdrop.module.note.bean;

import java.io.Serializable;
import java.util.List;

public class TopicAffixBean implements Serializable{
	private List<CardBean> cardDetailList;

	public List<CardBean> getCardDetailList() {
		return cardDetailList;
	}

	public void setCardDetailList(List<CardBean> cardDetailList) {
		this.cardDetailList = cardDetailList;
	}
}
