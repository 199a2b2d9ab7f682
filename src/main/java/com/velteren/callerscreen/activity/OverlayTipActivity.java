package com.velteren.callerscreen.activity;

/**
 * The TipActivity hint for the "display over other apps" settings page
 * (PermissionUtil.showOverlayTips).
 */
public class OverlayTipActivity extends TipActivity {

    @Override
    protected String getTipText() {
        return "Find this app and turn on \"Display over other apps\"";
    }
}
