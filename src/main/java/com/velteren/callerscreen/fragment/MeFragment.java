/*
 * Builds the profile screen: a four-tab pager of child fragments, a header with avatar and name
 * that reflects login state, and an entry to caller-id video setup. Logging in starts from the
 * dialog shown by header clicks: signIn records the provider in selectLoginType, Google returns
 * through onActivityResult into firebaseAuthWithGoogle, and Facebook returns through its callback
 * into handleFacebookAccessToken. Both paths then reach handleLoginSuccess, which registers the
 * user with SignInManager, stores it in UserDb on a pool thread and refreshes the header on the UI
 * thread. verifyLogin must run before any login path because it assigns mAuth; initView calls it
 * once, and the LOGOUT local broadcast calls it again.
 */
package com.velteren.callerscreen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.PersonalActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.activity.VideoCallerActivity;
import com.velteren.callerscreen.adapter.HomeViewPagerAdapter;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.user.SearchUserInfoManager;
import com.velteren.callerscreen.module.user.SignInCallBack;
import com.velteren.callerscreen.module.user.SignInManager;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.module.user.VerifyLoginCallBack;
import com.velteren.callerscreen.module.user.VerifyLoginManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CustomViewPager;
import com.velteren.callerscreen.view.LTabIndicator;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Arrays;

/**
 * Acts as the click listener for the header views, and as the onCallListener through which the
 * LocalBroadcastReceiver built in initView hands intents to OnBroadcastReceived.
 */
public class MeFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {
    /**
     * Cached root view. onCreateView inflates and initialises it only while it is null, and
     * onDestroyView detaches it from its parent, so a single view tree serves every later view
     * creation of this fragment instance.
     */
    private View v;
    private CustomViewPager vp_callscreen;
    private ImageView mIvEdit;
    private ImageView mIvPhoto;
    private TextView mTvLogin;
    private ImageView mIvMore;
    private MainActivity mActivity;
    private Typeface typeface;
    private LocalBroadcastReceiver userBroadcastReceiver;
    private Context mContext;
    private Dialog loginDialog;
    /**
     * Request code for the Google sign-in activity. signIn launches with it and onActivityResult
     * matches on it, so both places rely on this one field.
     */
    private int RC_SIGN_IN = 970;
    /**
     * Assigned only in verifyLogin. firebaseAuthWithGoogle, handleFacebookAccessToken and
     * handleLoginSuccess dereference it, so they depend on initView having already called
     * verifyLogin.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * A new instance is created on each Facebook attempt in signIn. onActivityResult forwards
     * results to it only while selectLoginType is 1.
     */
    private CallbackManager mCallbackManager;
    /**
     * 0 means Google and 1 means Facebook; the field defaults to 0. signIn sets it before any
     * asynchronous work starts, because the later callbacks and onActivityResult read it to decide
     * which provider they are finishing.
     */
    private int selectLoginType;

    private FrameLayout mFlVideoCaller;
    private TextView mTvSet;

    /**
     * Turns a Google ID token into a Firebase credential; the access-token argument is passed as
     * null. The completion listener is bound to mActivity, so the Tasks API delivers it within
     * that activity's lifecycle. On success the flow continues in handleLoginSuccess.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (LogE.isLog) {
                                // Sign in success, update UI with the signed-in user's information
                                LogE.e("signin", "signInWithCredential:success");
                            }
                            handleLoginSuccess();
                        } else {
                            if (LogE.isLog) {
                                // If sign in fails, display a message to the user.
                                LogE.e("signin", "Sign in failed.");
                                LogE.e("signin", "signInWithCredential:failure:" + task.getException());
                            }

                            // Clearing the flag keeps the header in logged-out mode, so the next
                            // tap on the photo or name opens the login dialog again rather than
                            // PersonalActivity.
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(mActivity, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Facebook counterpart of firebaseAuthWithGoogle. It takes the raw token string from the
     * AccessToken handed over by the Facebook callback and performs the same Firebase exchange,
     * with the same success and failure handling.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        boolean isLog = LogE.isLog;
        if (isLog) {
            LogE.e("signin", "handleFacebookAccessToken:" + token.toString());
        }

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            handleLoginSuccess();
                        } else {
                            if (LogE.isLog) {
                                // If sign in fails, display a message to the user.
                                LogE.e("signin", "Sign in failed.");
                                LogE.e("signin", "signInWithCredential:failure:" + task.getException());
                            }

                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(mActivity, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Runs after Firebase accepts a credential. It reads the current Firebase user, copies its
     * profile into a UserInfo and passes it to SignInManager. If there is no current user, nothing
     * happens. Any exception inside is printed and swallowed, and no failure toast is shown in
     * that case.
     */
    private void handleLoginSuccess() {
        try {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                if (LogE.isLog) {
                    LogE.e("signin", "email:" + user.getEmail());
                    LogE.e("signin", "displayName:" + user.getDisplayName());
                    LogE.e("signin", "photoUrl:" + user.getPhotoUrl());
                    LogE.e("signin", "phoneNumber:" + user.getPhoneNumber());
                    LogE.e("signin", "uid:" + user.getUid());
                }

                // The success event is logged before the SignInManager call. It therefore counts
                // Firebase logins even when the later backend sign-in reports failure.
                FirebaseUtils.getInstance().logEvent("sideslip_login_success");
                if (selectLoginType == 0) {
                    FirebaseUtils.getInstance().logEvent("sideslip_login_success_by_google");
                } else if (selectLoginType == 1) {
                    FirebaseUtils.getInstance().logEvent("sideslip_login_success_by_facebook");
                }

                UserInfo u = new UserInfo();
                u.setUserName(user.getDisplayName());
                if (user.getPhotoUrl() != null) {
                    u.setUser_photo(user.getPhotoUrl().toString());
                }

                // The email is copied only when it is non-null and non-empty. For example, an
                // account whose email is "" leaves the UserInfo email unset instead of storing an
                // empty string.
                String email = user.getEmail();
                if (email != null && !"".equals(email)) {
                    u.setUser_email(user.getEmail());
                }

                u.setLogin_type(selectLoginType);
                // The Firebase uid goes into the provider-specific id field. With selectLoginType
                // 1 the uid is stored as facebook_id and google_id stays unset.
                if (selectLoginType == 0) {
                    u.setGoogle_id(user.getUid());
                } else if (selectLoginType == 1) {
                    u.setFacebook_id(user.getUid());
                }

                SignInManager.signIn(u, selectLoginType, new SignInCallBack() {
                    @Override
                    public void onSuccess(UserInfo userInfo, boolean isSuccess) {
                        // The order matters here. The login flag and current user id are written
                        // first, because searchLocationUserInfo reads the id. The record is then
                        // written to UserDb on the pool thread, and only after that write does the
                        // UI step run, so later reads of UserDb for this id find the row.
                        if (isSuccess) {
                            AppPreferences.setLoginStatus(true);
                            AppPreferences.setCurrentUserId(userInfo.getUser_id());

                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    UserDb.get().addOrUpdateUserInfoDB(userInfo);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mActivity, R.string.login_ok, Toast.LENGTH_LONG).show();
                                            searchLocationUserInfo();
                                            SyncData.getInstance().syncUserFavData();
                                            // These local broadcasts tell any registered listeners
                                            // to recheck unlocked and favorite data, now that a
                                            // user id is stored.
                                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_UNLOCKED_DATA));
                                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_FAVORITES_DATA));
                                        }
                                    });
                                }
                            });
                        } else {
                            // When the backend sign-in fails, the Firebase session is also ended.
                            // Otherwise verifyLogin would find a current Firebase user next time
                            // and treat the account as logged in.
                            AppPreferences.setLoginStatus(false);
                            mAuth.signOut();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(mActivity, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks on a pool thread whether a caller-id video record exists: a non-null query result
     * selects the "my video caller id" label, and null selects the setup prompt. The label update
     * is posted to the UI thread, but only while mActivity exists and is not destroyed. onResume
     * calls this, so the label refreshes each time the screen comes back, for example after
     * returning from VideoCallerActivity.
     */
    private void hasSetCallerIdvideo() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (CallerIdVideoDb.get().queryCallerIdVideoData() != null) {//已设置
                    try {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mTvSet.setText(getResources().getString(R.string.my_video_caller_id));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//未设置
                    try {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mTvSet.setText(getResources().getString(R.string.setup_your_caller_id));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Finds and styles the header views, builds the pager and tab indicator, registers the
     * broadcast receiver and finally checks the login state. Because onCreateView calls it only
     * while the cached view is null, it runs once per fragment instance.
     */
    private void initView(View v) {

        vp_callscreen = (CustomViewPager) v.findViewById(R.id.vp_me);
        // With four pages, a limit of 3 keeps every page alive from any position. For example,
        // from page 0 the limit reaches pages 1, 2 and 3, so swiping never destroys a tab's
        // fragment.
        vp_callscreen.setOffscreenPageLimit(3);
        LTabIndicator tb_callscreen = (LTabIndicator) v.findViewById(R.id.tabindicator_me);
        mIvMore = (ImageView) v.findViewById(R.id.iv_more);
        mIvPhoto = (ImageView) v.findViewById(R.id.iv_photo);
        mTvLogin = (TextView) v.findViewById(R.id.tv_login);
        mIvEdit = (ImageView) v.findViewById(R.id.iv_edit);
        mFlVideoCaller = (FrameLayout) v.findViewById(R.id.fl_video_caller);
        mTvSet = (TextView) v.findViewById(R.id.tv_set);

        mTvSet.getPaint().setFakeBoldText(true);
        mTvSet.setTypeface(typeface);
        mFlVideoCaller.setOnClickListener(this);

        mTvLogin.setTypeface(typeface);
        mIvPhoto.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        // The child fragment manager is used because the pages are nested inside this fragment and
        // should follow its lifecycle.
        HomeViewPagerAdapter homeViewPagerAdapter=new HomeViewPagerAdapter(getChildFragmentManager());
        MyWorksFragment myWorksFragment=new MyWorksFragment();
        UnlockedFragment unlockedFragment=new UnlockedFragment();
        FavoritesFragment favoritesFragment=new FavoritesFragment();

        CallScreenFragment callScreenFragment=new CallScreenFragment();
        // Tab positions follow the order of the addFragment calls: 0 is my works, 1 is unlocked, 2
        // is favorites and 3 is the call screen. Each call also supplies the title shown for that
        // tab.
        homeViewPagerAdapter.addFragment(myWorksFragment, getString(R.string.my_work));
        homeViewPagerAdapter.addFragment(unlockedFragment, getString(R.string.my_unlock));
        homeViewPagerAdapter.addFragment(favoritesFragment, getString(R.string.my_favourite));
        homeViewPagerAdapter.addFragment(callScreenFragment,getString(R.string.Call_Screen));
        vp_callscreen.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Page selection only writes debug logs. Position 3 falls to the default branch
                // and logs nothing.
                switch (position) {
                    case 0:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "popularFragment");
                        }
                        break;
                    case 1:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "latestFragment");
                        }
                        break;
                    case 2:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "exploreFragment");
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is installed before setViewPager is called, so the indicator binds to a
        // pager that already holds its four pages and titles.
        vp_callscreen.setAdapter(homeViewPagerAdapter);


        tb_callscreen.textUnselectColor = getResources().getColor(R.color.color_99ffffff);
        tb_callscreen.textSelectedColor = getResources().getColor(R.color.white);
        tb_callscreen.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        tb_callscreen.tabTextSize = 16;
        tb_callscreen.mAnimColor = 0;
        // The 16 dp tab padding is converted to pixels for the current screen density through
        // DisplayUtil.dip2px.
        tb_callscreen.tabPadding = DisplayUtil.dip2px(mContext, 16.0F);
        tb_callscreen.setEnableExpand(false);
        tb_callscreen.setViewPager(vp_callscreen);


        // Listens for user-info, search, logout and sign-in-ok actions, which OnBroadcastReceived
        // dispatches. The receiver is registered once here and unregistered in onDestroy rather
        // than onDestroyView, which matches the view and this setup living as long as the fragment
        // instance.
        userBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalBroadcastActions.UPDATE_USERINFO);
        filter.addAction(LocalBroadcastActions.SEARCH_USERINFO);
        filter.addAction(LocalBroadcastActions.LOGOUT);
        filter.addAction(LocalBroadcastActions.SIGNINOK);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(userBroadcastReceiver, filter);

        // Called last so that every header view it writes to has already been found.
        verifyLogin();

    }

    /**
     * Asks SearchUserInfoManager to look up the stored current user id. When the lookup reports
     * success, it reads that user's row from UserDb. If the row exists, it posts the name and
     * photo to the header and reveals the edit icon; if not, it returns without touching the UI. A
     * false result also leaves the header unchanged.
     */
    private void searchLocationUserInfo() {
        SearchUserInfoManager.searchUerInfo(AppPreferences.getCurrentUserId(), new SearchUserInfoManager.CallBack() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                try {
                    if (isSuccess) {
                        UserInfo userData = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                        if (userData == null) {
                            return;
                        }
                        final String userName = userData.getUserName();
                        final String userPhoto = userData.getUser_photo();

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mIvEdit.setVisibility(View.VISIBLE);
                                    mTvLogin.setText(userName);
                                    // Loads the avatar cropped to a circle. default_photo serves
                                    // as both placeholder and error image, so a missing or failing
                                    // photo URL still shows the default avatar.
                                    Glide
                                            .with(mContext)
                                            .load(userPhoto)
                                            .placeholder(R.drawable.default_photo)
                                            .error(R.drawable.default_photo)
                                            .circleCrop()
                                            .into(mIvPhoto);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new Dialog from dialog_login on every call and assigns it to loginDialog, which the
     * close, Google and Facebook handlers dismiss. The Google and Facebook buttons start signIn
     * before dismissing. Any exception while building the dialog is printed, and no dialog
     * appears.
     */
    private void showLoginDialog() {
        try {
            loginDialog = new Dialog(mActivity, R.style.LoginDialog);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_login, null);
            TextView tv_sign_up = (TextView) view.findViewById(R.id.tv_sign_up);
            FrameLayout fl_google = (FrameLayout) view.findViewById(R.id.fl_google);
            TextView tv_google = (TextView) view.findViewById(R.id.tv_google);

            FrameLayout fl_facebook = (FrameLayout) view.findViewById(R.id.fl_facebook);
            TextView tv_facebook = (TextView) view.findViewById(R.id.tv_facebook);
            TextView tv_policy = (TextView) view.findViewById(R.id.tv_policy);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            // LinkMovementMethod makes the links in the policy text respond to taps. The
            // transparent highlight colour stops the tapped link from flashing a background.
            tv_policy.setMovementMethod(LinkMovementMethod.getInstance());
            Utils.stripUnderlines(tv_policy);
            tv_policy.setHighlightColor(getResources().getColor(android.R.color.transparent));
            tv_sign_up.setTypeface(typeface);
            tv_google.setTypeface(typeface);
            tv_facebook.setTypeface(typeface);
            tv_policy.setTypeface(typeface);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                        FirebaseUtils.getInstance().logEvent("sideslip_login_dialog_close");
                    }
                }
            });
            fl_google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(0);
                    FirebaseUtils.getInstance().logEvent("sideslip_login_select_google");
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });
            fl_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(1);
                    FirebaseUtils.getInstance().logEvent("sideslip_login_select_facebook");
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });
            loginDialog.setContentView(view);
            // The root's layout params are read only after setContentView, because the inflated
            // view gets params only once it is attached; before that this read would be null. The
            // view is then sized to the full screen width and height in pixels.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            view.setLayoutParams(layoutParams);
            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a login for the chosen provider, with type 0 for Google and 1 for Facebook. For
     * Google it requests an ID token for default_web_client_id plus the email, and launches the
     * intent from the fragment so the result comes back to this fragment's onActivityResult. For
     * Facebook it logs out any unexpired session to force a fresh login, creates a new
     * CallbackManager, registers the callback and then starts the login.
     */
    private void signIn(int type) {
        selectLoginType = type;
        if (type == 0) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (type == 1) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            boolean isLog = LogE.isLog;
                            if (isLog) {
                                LogE.e("signin", "facebook:onSuccess");
                            }

                            handleFacebookAccessToken(loginResult.getAccessToken());
                            // After a successful login the callback is unregistered once the token
                            // has been handed to handleFacebookAccessToken. The next attempt
                            // registers a callback on a fresh CallbackManager.
                            LoginManager.getInstance().unregisterCallback(mCallbackManager);
                        }

                        @Override
                        public void onCancel() {

                            if (LogE.isLog) {
                                LogE.e("signin", "facebook:onCancel");
                            }
                            FirebaseUtils.getInstance().logEvent("fb_login_cancel");
                        }

                        @Override
                        public void onError(@NonNull FacebookException error) {
                            boolean isLog = LogE.isLog;
                            if (isLog) {
                                LogE.e("signin", "facebook:onError:" + error);
                            }

                            FirebaseUtils.getInstance().logEvent("fb_login_error");
                        }
                    });
            // The fragment is passed as the host, so the Facebook result returns through this
            // fragment's onActivityResult, which forwards it to mCallbackManager. It asks for the
            // email and public_profile permissions.
            LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
        }
    }

    /**
     * Refreshes the name and photo from the locally stored record for the current user id, reading
     * UserDb on a pool thread and posting the views to the UI thread. Unlike
     * searchLocationUserInfo, it makes no lookup through SearchUserInfoManager and does not change
     * the edit icon. It runs on UPDATE_USERINFO broadcasts and at the start of verifyLogin's
     * signed-in branch.
     */
    private void updateUserInfo() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfo a = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                    if (a != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!mActivity.isDestroyed()) {
                                        mTvLogin.setText(a.getUserName());
                                        Glide
                                                .with(mContext)
                                                .load(a.getUser_photo())
                                                .placeholder(R.drawable.default_photo)
                                                .error(R.drawable.default_photo)
                                                .circleCrop()
                                                .into(mIvPhoto);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Assigns mAuth and branches on whether Firebase has a current user. When signed in, it first
     * shows the locally stored profile through updateUserInfo, then asks VerifyLoginManager to
     * confirm. On success it sets the login flag, fills the header from the returned UserInfo and
     * runs searchLocationUserInfo; on failure it resets the header and signs out of both Firebase
     * and Facebook. When not signed in, it resets the header immediately. The LOGOUT broadcast
     * reruns this method so the header follows the current Firebase state.
     */
    private void verifyLogin() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if (currentUser != null) {
            if (LogE.isLog) {
                LogE.e("signin", "already signed in");
            }

            if (LogE.isLog) {
                LogE.e("signin", "email:" + currentUser.getEmail());
                LogE.e("signin", "displayName:" + currentUser.getDisplayName());
                LogE.e("signin", "photoUrl:" + currentUser.getPhotoUrl());
                LogE.e("signin", "phoneNumber:" + currentUser.getPhoneNumber());
                LogE.e("signin", "uid:" + currentUser.getUid());
            }

            updateUserInfo();
            VerifyLoginManager.verifyLogin(new VerifyLoginCallBack() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (LogE.isLog) {
                        LogE.e("signin", "verifyLogin onSuccess");
                    }
                    try {
                        // The isDestroyed check keeps a late callback from writing to the views of
                        // a finished activity.
                        if (!mActivity.isDestroyed()) {
                            AppPreferences.setLoginStatus(true);
                            mTvLogin.setText(userInfo.getUserName());
                            mIvEdit.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(userInfo.getUser_photo())
                                    .placeholder(R.drawable.default_photo)
                                    .error(R.drawable.default_photo)
                                    .circleCrop()
                                    .into(mIvPhoto);
                            searchLocationUserInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed() {
                    try {
                        if (LogE.isLog) {
                            LogE.e("signin", "verifyLogin onFailed");
                        }
                        AppPreferences.setLoginStatus(false);
                        mTvLogin.setText(getResources().getString(R.string.login));
                        mIvEdit.setVisibility(View.GONE);
                        mIvPhoto.setImageResource(R.drawable.default_photo);

                        // This local variable shadows the field. getInstance returns the same
                        // default FirebaseAuth, so the sign-out affects the shared session.
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        mAuth.signOut();

                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                        if (isLoggedIn) {
                            LoginManager.getInstance().logOut();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (LogE.isLog) {
                LogE.e("signin", "not signed in");
            }

            AppPreferences.setLoginStatus(false);
            mTvLogin.setText(getResources().getString(R.string.login));
            mIvEdit.setVisibility(View.GONE);
            mIvPhoto.setImageResource(R.drawable.default_photo);
        }
    }

    /**
     * Each action is tested separately against the incoming intent. SEARCH_USERINFO and SIGNINOK
     * both lead to searchLocationUserInfo, UPDATE_USERINFO refreshes from the local database only,
     * and LOGOUT re-evaluates the whole login state.
     */
    @Override
    public void OnBroadcastReceived(Intent intent) {
        if (intent.getAction() != null) {
            if (LocalBroadcastActions.UPDATE_USERINFO.equals(intent.getAction())) {
                updateUserInfo();
            }

            if (LocalBroadcastActions.SEARCH_USERINFO.equals(intent.getAction())) {
                searchLocationUserInfo();
            }

            if (LocalBroadcastActions.LOGOUT.equals(intent.getAction())) {
                verifyLogin();
            }

            if (LocalBroadcastActions.SIGNINOK.equals(intent.getAction())) {
                searchLocationUserInfo();
            }

        }
    }

    /**
     * Handles results from both providers. For the Google request code, getResult either returns
     * the account, whose ID token goes on to firebaseAuthWithGoogle, or throws ApiException. The
     * exception clears the login flag, shows the failure toast and logs either a cancel or an
     * error event.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    if (LogE.isLog) {
                        LogE.e("signin", "firebaseAuthWithGoogle:" + account.getId());
                    }
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    if (LogE.isLog) {
                        LogE.e("signin", "Sign in failed.");
                    }

                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(mActivity, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();

                    if (LogE.isLog) {
                        LogE.e("signin", "failed:" + e.getLocalizedMessage());
                        LogE.e("signin", "getStatusCode:" + e.getStatusCode());
                    }

                    // An ApiException whose status is cancelled, or whose status code is 12501, is
                    // counted as a cancel. Every other status code is counted as an error.
                    if (e.getStatus().isCanceled() || e.getStatusCode() == 12501) {
                        FirebaseUtils.getInstance().logEvent("google_login_cancel");
                    } else {
                        FirebaseUtils.getInstance().logEvent("google_login_error");
                    }
                }
            }

            // Forwarding depends on the provider recorded by signIn rather than on the request
            // code, so every result that arrives while a Facebook attempt is selected is handed to
            // the callback manager. The outer catch prints and swallows any exception from either
            // branch.
            if (selectLoginType == 1) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only delegates to the superclass; visibility changes trigger no refresh here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Stores the context twice, once as a plain Context and once cast to MainActivity. Attaching
     * this fragment to any other host activity throws ClassCastException at this cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) context;
    }

    /**
     * The photo and the name behave alike: they open the login dialog when the login flag is false
     * and PersonalActivity when it is true. Only the photo path logs the dialog-show event. The
     * edit icon does nothing while logged out. Every activity launch here uses the same fade
     * transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_caller:
                FirebaseUtils.getInstance().logEvent("videocallerid_me_click");
                Intent i_video_caller=new Intent(mActivity, VideoCallerActivity.class);
                startActivity(i_video_caller);
                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.iv_edit:
                if (AppPreferences.getLoginStatus()) {
                    Intent i_edit = new Intent(mActivity, PersonalActivity.class);
                    startActivity(i_edit);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            case R.id.iv_photo:
                if (!AppPreferences.getLoginStatus()) {
                    FirebaseUtils.getInstance().logEvent("sideslip_login_dialog_show");
                    showLoginDialog();
                } else {
                    Intent i_photo = new Intent(mActivity, PersonalActivity.class);
                    startActivity(i_photo);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
                break;
            case R.id.tv_login:
                if (!AppPreferences.getLoginStatus()) {
                    showLoginDialog();
                } else {
                    Intent i_login = new Intent(mActivity, PersonalActivity.class);
                    startActivity(i_login);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            case R.id.iv_more:
                Intent i_more = new Intent(mActivity, SettingActivity.class);
                startActivity(i_more);
                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the cached view when one exists, so inflation, initView and initData run only on the
     * first call. If inflation throws, v stays null and the next call tries again. If initView
     * throws after inflation, the partly set-up view is still cached and returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_me, container, false);
                typeface = TypeFaceUtil.getRobotoRegular();
                initView(v);
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    private void initData() {

    }


    /**
     * Unregisters the local broadcast receiver with the same context used to register it in
     * initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (userBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the cached root from its old container, so that onCreateView can return the same
     * view and the framework can add it to a new container; a view that still had a parent could
     * not be added again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v != null) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Re-checks the caller-id video record each time the fragment resumes, keeping the setup label
     * current.
     */
    @Override
    public void onResume() {
        super.onResume();

        hasSetCallerIdvideo();

    }
}
