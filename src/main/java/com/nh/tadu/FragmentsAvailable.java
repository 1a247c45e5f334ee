/*
 * Lists the app's screens and defines their left-to-right order for navigation. isRightOf answers
 * whether a screen lies anywhere to the right of another by walking a recursive chain of
 * predecessors. shouldAddItselfToTheRightOf accepts only a screen's direct parent. shouldAnimate
 * and shouldAddToBackStack return true for every constant.
 */
package com.nh.tadu;

public enum  FragmentsAvailable {
    UNKNOW
    ,DIALER
    ,HISTORY
    ,HISTORY_DETAIL
    , HISTORY_RECORDED
    ,CONTACTS
    ,CONTACT
    ,EDIT_CONTACT
    ,ABOUT
    ,ABOUT_INSTEAD_OF_SETTINGS
    ,ABOUT_INSTEAD_OF_CHAT
    ,ACCOUNT_SETTINGS
    ,CHATLIST
    ,CHAT
    , MORE, GROUP_CONTACT, EDIT_GROUP, CHOOSE_CONTACTS, GALLERY_FOLDER, GALLERY_DETAIL, FILE_CHOOSER, WALLET_TRASFER;

    public boolean shouldAnimate()
    {
        return true;
    }

    public boolean shouldAddToBackStack()
    {
        return true;
    }

    /**
     * Each case defers to its predecessor, e.g. CONTACT.isRightOf(HISTORY) asks CONTACTS, which
     * asks HISTORY_DETAIL, whose from == HISTORY gives true; the chain is HISTORY, HISTORY_DETAIL,
     * CONTACTS, CONTACT, EDIT_CONTACT, DIALER, CHATLIST, CHAT.
     */
    public boolean isRightOf(FragmentsAvailable from)
    {
        boolean result = false;

        switch (this)
        {
            case DIALER: result = (EDIT_CONTACT.isRightOf(from) || from == EDIT_CONTACT);
                break;
            // HISTORY does not recurse, so every chain stops here; it is right only of UNKNOW.
            case HISTORY: result = from == UNKNOW;
                break;
            case CONTACTS: result = (HISTORY_DETAIL.isRightOf(from) || from == HISTORY_DETAIL);
                break;
            case GROUP_CONTACT: result = (CONTACTS.isRightOf(from) || from == CONTACTS);
                break;
            case EDIT_GROUP: result = (GROUP_CONTACT.isRightOf(from) || from == GROUP_CONTACT);
                break;

            case CONTACT: result = (CONTACTS.isRightOf(from) || from == CONTACTS);
                break;
            case HISTORY_RECORDED: result = (HISTORY.isRightOf(from) || from == HISTORY);
                break;
            case HISTORY_DETAIL: result = (HISTORY.isRightOf(from) || from == HISTORY);
                break;
            case EDIT_CONTACT: result = (CONTACT.isRightOf(from) || from == CONTACT);
                break;
            // Falls through, so ABOUT_INSTEAD_OF_CHAT shares CHATLIST's position after DIALER.
            case ABOUT_INSTEAD_OF_CHAT:
            case CHATLIST: result = (DIALER.isRightOf(from) || from == DIALER);
                break;
            case CHAT: result = (CHATLIST.isRightOf(from) || from == CHATLIST);
                break;
            // MORE stands outside the chain and is right only of UNKNOW.
            case MORE: result = from == UNKNOW;
                break;

        }

        // Constants with no case, and a screen compared with itself, give false.
        return result;
    }

    public boolean shouldAddItselfToTheRightOf(FragmentsAvailable from)
    {
        boolean result = false;

        switch (this)
        {
            case CONTACT: result = (from == CONTACTS);
                break;
            case HISTORY_RECORDED: result = (from == HISTORY);
                break;
            case HISTORY_DETAIL: result = (from == HISTORY);
                break;
            // EDIT_CONTACT can be placed after either a single contact or the contact list.
            case EDIT_CONTACT:  result = (from == CONTACT || from == CONTACTS);
                break;
            case CHAT:  result = (from == CHATLIST);
                break;

        }

        return result;
    }
}
