/*
 * Pairs an integer index with a list of tag names; setTagNameList stores the given list reference
 * itself, so later changes show through getTagName.
 */
package com.fennovel.app.entitys.gas;

import java.util.List;

public class TagItem {

    private int index;
    private List<String> TagName;

    public List<String> getTagName() {
        return TagName;
    }

    public void setTagNameList(List<String> tagName) {
        TagName = tagName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
