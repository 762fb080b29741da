// Stand-in for SenseTime's card OCR SDK: a card the scanner recognised.
package com.sensetime.card;

import java.io.Serializable;

public abstract class Card implements Serializable {
}
