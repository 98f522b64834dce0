package com.evtelin.tools;

/**
 * Rights attached to a notice by the Content-Rights header of its response.
 */
public class NoticeHandler {
    /**
     * La valeur de l'en-tête Content-Rights
     */
    final String contentRights;
    /**
     * La notice concernée
     */
    final NoticeBase notice;

    public NoticeHandler(String contentRights, NoticeBase notice) {
        this.contentRights = contentRights;
        this.notice = notice;
    }
}
