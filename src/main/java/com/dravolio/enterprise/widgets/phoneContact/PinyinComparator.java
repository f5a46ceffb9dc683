package com.dravolio.enterprise.widgets.phoneContact;

import java.util.Comparator;

/**
 * Orders contacts by their letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<ContactModel> {

    @Override
    public int compare(ContactModel o1, ContactModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) return 0;
        // '#' sorts before 'A' by char code, so it has to be placed last explicitly.
        if ("#".equals(l1)) return 1;
        if ("#".equals(l2)) return -1;
        return l1.compareTo(l2);
    }
}
