/*
 * Callback that CardListener calls after toggling a note's favour state; targetFavor is the new
 * state.
 */
package com.mitera.waterdrop.module.topic.holder;

import com.mitera.waterdrop.module.topic.bean.NoteBean;

public interface ICardListener
{
    // 喜欢
    public void favorOrUnfavor(NoteBean note, boolean targetFavor);

}
