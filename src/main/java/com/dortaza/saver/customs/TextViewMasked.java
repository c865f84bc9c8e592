/*
 * A TextView that lays text out against a mask of placeholder characters: '#' takes the next input
 * character, '*' shows a star and skips one input character, and anything else is copied as is.
 * setMask stores the mask, turning each 'd' into '*', and must run before any method that reads
 * the mask field, since they call methods on it. Card numbers take a separate path that builds its
 * own mask from the input length, grouped in fours.
 */
package com.dortaza.saver.customs;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMasked extends TextView {

    private String mask;

    public TextViewMasked(Context context) {
        super(context);
    }

    public TextViewMasked(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMasked(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TextViewMasked(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Turning every '*' back into '#' shows all characters: mask "##-dd", stored as "##-**", with
     * text "1234" gives "12-34".
     */
    public void setTextWithoutMask(String text) {
        setText(setMaskNumber(text, mask.replace("*", "#")));
    }

    public String getTextWithoutMask(String text) {
        return setMaskNumber(text, mask.replace("*", "#"));
    }

    public String getTextWithoutMask() {
        return setMaskNumber(getText().toString(), mask.replace("*", "#"));
    }

    public void masked() {
        setText(mask);
    }

    public void setPanWithoutMask(String text) {
        setText(setMaskCardNumber(text, false));
    }

    public void maskedPan(String text) {
        setText(setMaskCardNumber(text, true));
    }

    /**
     * Walks the first number.length() mask positions and, for each '#', takes the next character
     * of number, so mask "#*#" with "abc" gives "ab". A mask shorter than number ends the walk
     * through the caught exception, returning what was built.
     */
    public String setMaskPassword(String number) {
        StringBuilder sb = null;
        int index = 0;
        try {
            sb = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                if (mask.charAt(i) == '#') {
                    sb.append(number.charAt(index));
                    index++;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
        return sb.toString();

    }

    /**
     * Input that runs out before the mask ends stops at the caught exception, so the result is cut
     * short: "12" with "##-##" gives "12-".
     */
    public String setMaskNumber(String number, String mask) {
        StringBuilder sb = null;
        int index = 0;
        try {

            sb = new StringBuilder();
            for (int i = 0; i < mask.length(); i++) {
                char c = mask.charAt(i);
                if (c == '#') {
                    sb.append(number.charAt(index));
                    index++;
                } else if (c == '*') {
                    sb.append(c);
                    index++;
                } else {
                    sb.append(c);
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
        }

        return sb.toString();
    }

    /**
     * Builds a mask with a space before every fourth position and, when masked, '*' at positions 6
     * to length minus 5: "1234567812345678" becomes "1234 56** **** 5678", or "1234 5678 1234
     * 5678" unmasked. Any exception, such as a null card number, returns an empty string.
     */
    public String setMaskCardNumber(String cardNumber, boolean masked) {
        String s = "";
        try {
            String maskPAN;
            int index = 0;
            StringBuilder mask = new StringBuilder();
            if (masked) {
                for (int j = 0; j < cardNumber.length(); j++) {
                    if (j % 4 == 0 && j != 0) {
                        mask.append(" ");
                    }

                    if (j >= 6 && j < cardNumber.length() - 4) {
                        mask.append("*");
                    } else {
                        mask.append("#");
                    }
                }
            } else {
                for (int j = 0; j < cardNumber.length(); j++) {
                    if (j % 4 == 0 && j != 0) {
                        mask.append(" ");
                    }
                    mask.append("#");
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mask.length(); i++) {
                char c = mask.charAt(i);
                if (c == '#') {
                    sb.append(cardNumber.charAt(index));
                    index++;
                } else if (c == '*') {
                    sb.append(c);
                    index++;
                } else {
                    sb.append(c);
                }
            }
            maskPAN = sb.toString();
            s = maskPAN;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public String getMask() {
        return this.mask;
    }

    public void setMask(String mask) {
        this.mask = mask.replace("d", "*");
    }
}
