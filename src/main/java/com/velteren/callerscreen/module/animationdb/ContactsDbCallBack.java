/*
 * Receives the result of a contact lookup by number, which may be null.
 */
package com.velteren.callerscreen.module.animationdb;

import com.velteren.callerscreen.bean.PersonaliseContact;

public interface ContactsDbCallBack {
   public void onResult( PersonaliseContact contact);
}
