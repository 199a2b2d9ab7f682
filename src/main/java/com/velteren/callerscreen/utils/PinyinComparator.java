package com.velteren.callerscreen.utils;

import com.velteren.callerscreen.bean.PersonaliseContact;

import java.util.Comparator;

/**
 * Orders contacts by index letter, with "#" (and missing letters) after A-Z.
 */
public class PinyinComparator implements Comparator<PersonaliseContact> {

    @Override
    public int compare(PersonaliseContact a, PersonaliseContact b) {
        String l1 = a.getSortLetters() == null ? "#" : a.getSortLetters();
        String l2 = b.getSortLetters() == null ? "#" : b.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        } else if ("#".equals(l1)) {
            return 1;
        } else if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
