/*
 * Callback for three note actions: toggling favour, voting for an option in a topic, and viewing a
 * note's topic by list position.
 */
package com.mitera.waterdrop.module.topic.holder;

import com.mitera.waterdrop.module.topic.bean.NoteBean;

public interface INoteListener {

    public void favorOrUnfavor(NoteBean note, boolean targetFavor);

    public void vote(long optionId, long topicId);

    public void viewTopic(NoteBean note, int position);
}
