/*
 * Carries one recipient and the message to send after a call, with its cooldown bookkeeping, from
 * the call receiver to the home activity as a Serializable intent extra. Every field is public and
 * most also have getters and setters, which act the same as direct access. isFileCaption has no
 * accessor and is set directly. toString prints every field.
 */
package com.dalvavan.mobile.model;

import java.io.Serializable;

/**
 * Being Serializable lets it travel as an Intent extra, and every field is a String, boolean or
 * int, so default serialization covers all of them.
 */
public class FinalPayload implements Serializable {

        public String number;
        public String message;
        public String messageRemained;
        public String file;
        public boolean isFileCaption;
        public String name;
        public String lastName;
        public String company;
        public boolean isBlackListed;
        /**
         * The receiver sets this to true when no cooldown row exists yet for the number, and to
         * false when it copies an existing row's ID into contactDbID for an update.
         */
        public boolean isNewEntryForCoolDown;
        /**
         * A millisecond time kept as a decimal string; the receiver parses it with Long.parseLong
         * and treats a value later than the current time as still cooling down.
         */
        public String coolDownTime;
        /**
         * The ID of the existing cooldown row; it stays at the int default 0 when
         * isNewEntryForCoolDown is true.
         */
        public int contactDbID;

    public boolean isNewEntryForCoolDown() {
        return isNewEntryForCoolDown;
    }

    public void setNewEntryForCoolDown(boolean newEntryForCoolDown) {
        isNewEntryForCoolDown = newEntryForCoolDown;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getContactDbID() {
        return contactDbID;
    }

    public void setContactDbID(int contactDbID) {
        this.contactDbID = contactDbID;
    }

    public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    public String getMessageRemained() {
        return messageRemained;
    }

    public void setMessageRemained(String messageRemained) {
        this.messageRemained = messageRemained;
    }

    public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public boolean isBlackListed() {
            return isBlackListed;
        }

        public void setBlackListed(boolean blackListed) {
            isBlackListed = blackListed;
        }

        public String getCoolDownTime() {
            return coolDownTime;
        }

        public void setCoolDownTime(String coolDownTime) {
            this.coolDownTime = coolDownTime;
        }

    @Override
    public String toString() {
        return "FinalPayload{" +
                "number='" + number + '\'' +
                ", message='" + message + '\'' +
                ", messageRemained ='" + messageRemained + '\'' +
                ", file='" + file + '\'' +
                ", fileCaption='" + isFileCaption + '\'' +
                ", name='" + name + '\'' +
                ", lastName='" + lastName + '\'' +
                ", company='" + company + '\'' +
                ", isBlackListed=" + isBlackListed +
                ", isNewEntryForCoolDown=" + isNewEntryForCoolDown +
                ", coolDownTime='" + coolDownTime + '\'' +
                ", contactDbID=" + contactDbID +
                '}';
    }
}
