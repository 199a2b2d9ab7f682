package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.Event;

/**
 * The GuideSetActivity invitation for one caller, named by the "phone_name" extra: shown after a
 * missed call while only the screen for all calls is set (PhoneSceneService).
 */
public class GuideSetContactsActivity extends GuideSetActivity {

    @Override
    protected String getGuideText() {
        return getString(R.string.guide_set_contacts_text, getIntent().getStringExtra("phone_name"));
    }

    @Override
    protected String getEvent(boolean click) {
        return click ? Event.GUIDE_SET_CONTACTS_CLICK : Event.GUIDE_SET_CONTACTS_SHOW;
    }
}
