// Stand-in for SenseTime's ID card OCR SDK: one side of an ID card and the text read from it.
package com.sensetime.idcard;

import com.sensetime.card.Card;

public class IDCard extends Card {
    public enum Side { FRONT, BACK }

    private final Side side;
    private final String frontalInfo;

    public IDCard(Side side, String frontalInfo) {
        this.side = side;
        this.frontalInfo = frontalInfo;
    }

    public Side getSide() {
        return side;
    }

    public String getFrontalInfo() {
        return frontalInfo;
    }
}
