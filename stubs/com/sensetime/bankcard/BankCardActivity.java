// Stand-in for SenseTime's bank card OCR SDK: the bank card scan screen.
package com.sensetime.bankcard;

import com.sensetime.card.CardActivity;

public abstract class BankCardActivity extends CardActivity {
}
