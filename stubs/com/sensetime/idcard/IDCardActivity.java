// Stand-in for SenseTime's ID card OCR SDK: the ID card scan screen, told of each card it detects.
package com.sensetime.idcard;

import android.graphics.Bitmap;

import com.sensetime.card.Card;
import com.sensetime.card.CardActivity;

public abstract class IDCardActivity extends CardActivity {
    public abstract void onCardDetected(Card card, Bitmap image, Bitmap rectifiedImage, Bitmap faceImage);
}
