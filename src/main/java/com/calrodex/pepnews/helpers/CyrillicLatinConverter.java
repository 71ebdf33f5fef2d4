package com.calrodex.pepnews.helpers;

/**
 * Turns Serbian Latin script into Serbian Cyrillic. The digraphs lj, nj and dž become one letter
 * each; case is kept, and what is not a Serbian Latin letter passes unchanged.
 */
public class CyrillicLatinConverter {

    private static final String LATIN = "abcčćdđefghijklmnoprsštuvzž";
    private static final String CYRILLIC = "абцчћдђефгхијклмнопрсштувзж";

    public static String latinToCyrillic(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char next = i + 1 < text.length() ? Character.toLowerCase(text.charAt(i + 1)) : 0;
            char lower = Character.toLowerCase(c);
            char cyrillic;
            if (lower == 'l' && next == 'j') {
                cyrillic = 'љ';
                i++;
            } else if (lower == 'n' && next == 'j') {
                cyrillic = 'њ';
                i++;
            } else if (lower == 'd' && next == 'ž') {
                cyrillic = 'џ';
                i++;
            } else {
                int index = LATIN.indexOf(lower);
                if (index < 0) {
                    result.append(c);
                    continue;
                }
                cyrillic = CYRILLIC.charAt(index);
            }
            result.append(Character.isUpperCase(c) ? Character.toUpperCase(cyrillic) : cyrillic);
        }
        return result.toString();
    }
}
