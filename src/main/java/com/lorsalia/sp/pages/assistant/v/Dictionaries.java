package com.lorsalia.sp.pages.assistant.v;

/**
 * 助理的候选词(字典项); slotValue is the text shown and asked when tapped.
 */
public class Dictionaries {

    private String slotValue;

    public String getSlotValue() {
        return slotValue;
    }

    public void setSlotValue(String slotValue) {
        this.slotValue = slotValue;
    }
}
