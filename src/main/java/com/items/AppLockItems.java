package com.items;

//An entry of RecyclerViewAdapterForAppLock: the text of its button
public class AppLockItems {

    private String text;

    public AppLockItems(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
