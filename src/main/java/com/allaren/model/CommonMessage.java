/*
 * Carries one message as four parts: a NotifyingPerson, the text body, a MessageArticle and a
 * creation time. Unlike the list wrappers it does not extend CommonResult, so it holds only these
 * fields.
 */
package com.allaren.model;

import java.io.Serializable;

public class CommonMessage implements Serializable{

    private NotifyingPerson notifyingPerson;
    private String messageBody;
    private MessageArticle article;
    /**
     * Kept as an unparsed String: no format is checked here, so any reader must parse it itself.
     */
    private String createdTime;

    public CommonMessage(NotifyingPerson notifyingPerson, String messageBody, MessageArticle article, String createdTime) {
        this.notifyingPerson = notifyingPerson;
        this.messageBody = messageBody;
        this.article = article;
        this.createdTime = createdTime;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public CommonMessage() {
    }

    public NotifyingPerson getNotifyingPerson() {
        return notifyingPerson;
    }

    public void setNotifyingPerson(NotifyingPerson notifyingPerson) {
        this.notifyingPerson = notifyingPerson;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public MessageArticle getArticle() {
        return article;
    }

    public void setArticle(MessageArticle article) {
        this.article = article;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
