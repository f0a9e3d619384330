/*
 * Loads the resource /text/<name>.txt and splits its text on '|' into an array of strings. Each
 * byte read becomes exactly one char, so only single-byte characters come through as written.
 */
package com.tt.j2me.helper.framework;

import java.io.InputStream;
import java.util.Vector;

public final class TextLoader {
    public TextLoader() {
    }

    public final String[] loadText(String file) {
        String s = "/text/" + file + ".txt";

        InputStream is = this.getClass().getResourceAsStream(s);
        StringBuffer buff = new StringBuffer();
        try {

            int ch;
            while ((ch = is.read()) != -1) {
                buff.append((char) ch);
            }

            String textString = buff.toString();
            return split(textString, "|");


        } catch (Exception exception) {
            // A missing resource gives a null stream, so read throws and the method returns null;
            // close in the finally block then fails quietly as well.
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception exception) {
            }
        }

    }

    private static String[] split(String strString, String strDelimiter) {
        String strTemp = strString;
        Vector vResult = new Vector();
        int iOffset = strTemp.indexOf(strDelimiter);
        while (iOffset >= 0) {
            vResult.addElement(strTemp.substring(0, iOffset));
            strTemp = strTemp.substring(iOffset + strDelimiter.length());
            iOffset = strTemp.indexOf(strDelimiter);
        }
        // The text after the last delimiter is always added, so "a|b|" gives three strings with an
        // empty last one, and text with no '|' gives a single string.
        vResult.addElement(strTemp);
        String[] aResult = new String[vResult.size()];

        if (vResult.size() > 0) {
            vResult.copyInto(aResult);
        }
        return aResult;
    }
}
