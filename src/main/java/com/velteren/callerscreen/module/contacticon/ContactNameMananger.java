/*
 * Looks up a contact's display name for a phone number on the shared thread pool, using
 * ContactUtils with the application context. It then calls NameCallBack on the main thread with
 * either the name or a failure.
 */
package com.velteren.callerscreen.module.contacticon;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.ContactUtils;

public class ContactNameMananger {

    public static void loadContactName(String number, NameCallBack callBack) {
        ContactIconTask contactIconTask = new ContactIconTask(callBack);
        // The number is passed as the AsyncTask parameter rather than stored in a field, and the
        // task reads it as params[0].
        contactIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    public static class ContactIconTask extends AsyncTask<String, Void, String> {
        private NameCallBack callBack;

        public ContactIconTask(NameCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected String doInBackground(String... params) {
            String tag = null;
            try {
                String phoneNumber = params[0];
                // Only spaces are removed, so "555 123 4567" becomes "5551234567" while dashes and
                // brackets stay. A null number throws here and ends as onFailure.
                String realnumber = phoneNumber.replaceAll(" ", "");
                tag = ContactUtils.getContactName(FlashApplication.getInstance(), realnumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return tag;
        }

        @Override
        protected void onPostExecute(String icon) {
            super.onPostExecute(icon);
            // A null name, including one left by an exception, leads to onFailure.
            if (icon != null && callBack != null) {
                callBack.onSuccess(icon);
            } else {
                if (callBack != null)
                    callBack.onFailure();
            }
        }
    }
}
