/*
 * Response model that adds a single CardBarrage payload, with a plain getter and setter, to the
 * fields inherited from BaseResponse.
 */
package com.mitera.waterdrop.module.utilsBean.bullet;

import com.mitera.waterdrop.base.BaseResponse;

public class BulletBean extends BaseResponse {
    private CardBarrage cardBarrage;

    public CardBarrage getCardBarrage() {
        return cardBarrage;
    }

    public void setCardBarrage(CardBarrage cardBarrage) {
        this.cardBarrage = cardBarrage;
    }
}
