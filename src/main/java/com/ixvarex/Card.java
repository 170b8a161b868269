/*
 * Serializable holder for one card's image file, name and checked state.
 */
package com.ixvarex;

import java.io.File;
import java.io.Serializable;

public class Card implements Serializable {
    public Card(){}
    public File cardBitmap;
    public String cardName;
    public boolean checkStatus;


}
