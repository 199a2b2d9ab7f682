/*
 * Looks up a personalised-contact record by phone number on the shared thread pool. It hands the
 * result, or null, to a ContactsDbCallBack on the main thread.
 */
package com.velteren.callerscreen.module.animationdb;

import android.os.AsyncTask;

import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ResourceDb;

public class ContactsAnimationManager {


    public static void getContactByNumber(String phone, ContactsDbCallBack dbCallBack) {
        getContactByNumberTask deleteDataTask = new getContactByNumberTask(phone, dbCallBack);
        deleteDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class getContactByNumberTask extends AsyncTask<String, String, PersonaliseContact> {
        private ContactsDbCallBack contactsDbCallBack;
        private String phone;

        public getContactByNumberTask(String phone, ContactsDbCallBack dbCallBack) {
            this.contactsDbCallBack = dbCallBack;
            this.phone = phone;
        }

        @Override
        protected PersonaliseContact doInBackground(String... strings) {
            PersonaliseContact personaliseContact = null;
            try {
               // The number reaches ResourceDb exactly as given. An exception is swallowed, so the
               // callback sees a failed query only as a null result.
               personaliseContact = ResourceDb.get().getContactByNumber(phone);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return personaliseContact;
        }

        @Override
        protected void onPostExecute(PersonaliseContact personaliseContact) {
            super.onPostExecute(personaliseContact);
            // The callback runs even when the result is null, so implementations must handle null.
            if (contactsDbCallBack != null)
                contactsDbCallBack.onResult(personaliseContact);
        }
    }
}
