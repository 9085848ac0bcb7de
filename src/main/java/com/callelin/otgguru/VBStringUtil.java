/*
 * Returns the text after the first delfirst up to the next dellast; a null delimiter means the
 * string start or end, and a missing one gives null, e.g. ("a[b]c", "[", "]") gives "b".
 */
package com.callelin.otgguru;

public class VBStringUtil
{
    public static String getDelimitedPart(String s, String delfirst, String dellast)
    {
        String part = s;
        if(delfirst != null)
        {
            int i = s.indexOf(delfirst);
            if(i == -1)
                return null;
            s = s.substring(i + delfirst.length());
            part = s;
        }

        if(dellast != null)
        {
            int i = s.indexOf(dellast);
            if(i == -1)
                return null;
            part = s.substring(0, i);
        }

        return part;
    }

}
